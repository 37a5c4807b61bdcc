/*
 * Maps a JSON reply with IsSuccess and NewImagePath onto this object. getFromResponseBody reads
 * the body once, logs it and passes it to parse. parse builds a separate instance through Gson's
 * annotation mapping and copies its values across, because Gson cannot fill the existing receiver.
 */
package com.example.android_cmdailynews.network.responseobject

import com.example.android_cmdailynews.utils.Logger
import com.example.android_cmdailynews.utils.SingletonGSon
import com.google.gson.annotations.SerializedName

import java.io.IOException

import okhttp3.ResponseBody

class ChangeUserImageResponseObject() : BaseResponseObject {

    @SerializedName("IsSuccess")
    var isSuccess = false
        private set
    /**
     * The JSON key differs from the Kotlin name, so this annotation is what links NewImagePath to
     * imagePath.
     */
    @SerializedName("NewImagePath")
    var imagePath = ""
        private set

    @Throws(IOException::class)
    override fun getFromResponseBody(responseBody: ResponseBody): BaseResponseObject {
        val responseBodyString = responseBody.string()

        Logger.d(TAG, responseBodyString)

        parse(responseBodyString)
        return this
    }

    override fun parse(responseBodyString: String) {
        try {
            val response = SingletonGSon.instance.fromJson(responseBodyString, ChangeUserImageResponseObject::class.java)
            this.isSuccess = response.isSuccess
            this.imagePath = response.imagePath
        } catch (e: Exception) {
            Logger.e(TAG, e.toString())
        }
    }

    companion object {
        private const val TAG = "changeUserImageResponseObject"
    }
}
