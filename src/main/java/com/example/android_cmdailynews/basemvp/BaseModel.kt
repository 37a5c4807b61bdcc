package com.example.android_cmdailynews.basemvp

//抓取資料以及資料處理
internal interface BaseModel
