/*
 * Response types implement this contract: read an OkHttp body, then parse its text into the
 * object's own fields.
 */
package com.example.android_cmdailynews.network.responseobject

import java.io.IOException

import okhttp3.ResponseBody

interface BaseResponseObject {
    @Throws(IOException::class)
    fun getFromResponseBody(responseBody: ResponseBody): BaseResponseObject
    fun parse(responseBodyString: String)
}
