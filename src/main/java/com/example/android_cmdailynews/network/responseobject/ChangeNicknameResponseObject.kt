/*
 * Turns a JSON reply carrying IsSuccess and NickName into two read-only properties.
 * getFromResponseBody reads and logs the body, then hands the text to parse. parse decodes it with
 * the shared Gson into a second instance and copies both fields onto this one, so callers keep
 * using the object they called.
 */
package com.example.android_cmdailynews.network.responseobject

import com.example.android_cmdailynews.utils.Logger
import com.example.android_cmdailynews.utils.SingletonGSon
import com.google.gson.annotations.SerializedName

import java.io.IOException

import okhttp3.ResponseBody

class ChangeNicknameResponseObject() : BaseResponseObject {

    @SerializedName("IsSuccess")
    var isSuccess = false
        private set
    @SerializedName("NickName")
    var nickName = ""
        private set

    @Throws(IOException::class)
    override fun getFromResponseBody(responseBody: ResponseBody): BaseResponseObject {
        // The body can be read only once, so its text is kept here and passed on rather than read
        // again.
        val responseBodyString = responseBody.string()

        Logger.d(TAG, responseBodyString)

        parse(responseBodyString)
        return this
    }

    override fun parse(responseBodyString: String) {
        try {
            val response = SingletonGSon.instance.fromJson(responseBodyString, ChangeNicknameResponseObject::class.java)
            this.isSuccess = response.isSuccess
            this.nickName = response.nickName
        } catch (e: Exception) {
            Logger.e(TAG, e.toString())
        }
    }

    companion object {
        private const val TAG = "changeNicknameResponseObject"
    }
}
