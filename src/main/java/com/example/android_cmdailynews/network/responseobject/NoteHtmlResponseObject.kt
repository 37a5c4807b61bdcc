/*
 * Stores a response body as plain text with no decoding. responseString returns whatever the last
 * parse stored, or an empty string if parse has not run.
 */
package com.example.android_cmdailynews.network.responseobject

import java.io.IOException

import okhttp3.ResponseBody

class NoteHtmlResponseObject : BaseResponseObject {

    private var htmlString = ""

    @Throws(IOException::class)
    override fun getFromResponseBody(responseBody: ResponseBody): BaseResponseObject {
        val responseBodyString = responseBody.string()

        parse(responseBodyString)
        return this
    }

    override fun parse(responseBodyString: String) {
        // Each call overwrites the text; an earlier response is not kept.
        htmlString = responseBodyString
    }

    val responseString: String get(){
        return htmlString
    }

    companion object {
        private const val TAG = "NoteHtmlResponseObject"
    }
}
