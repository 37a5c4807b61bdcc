package com.example.android_cmdailynews.basemvp

//View 負責將資料對應到Select/TextView上
interface BaseView
