/*
 * Holds a response body as a raw Gson JsonObject and does not map it to typed fields. Callers read
 * keys from json themselves, after getFromResponseBody or parse has run.
 */
package com.example.android_cmdailynews.network.responseobject

import com.example.android_cmdailynews.utils.Logger
import com.example.android_cmdailynews.utils.SingletonGSon
import com.google.gson.JsonObject

import java.io.IOException

import okhttp3.ResponseBody

class DeviceIdentificationResponseObject : BaseResponseObject {

    var json = JsonObject()
        private set

    @Throws(IOException::class)
    override fun getFromResponseBody(responseBody: ResponseBody): DeviceIdentificationResponseObject {
        val responseBodyString = responseBody.string()

        parse(responseBodyString)
        return this
    }

    override fun parse(responseBodyString: String) {
        try {
            // Each parse replaces the whole object, so nothing from an earlier response is kept.
            json = SingletonGSon.instance.fromJson(responseBodyString, JsonObject::class.java)
        } catch (e: Exception) {
            // On failure json becomes an empty object rather than keeping stale data, so callers
            // see missing keys instead of an exception.
            json = JsonObject()
            Logger.d(TAG, e.toString())
        }
    }

    companion object {
        private const val TAG = "DeviceIdentificationResponseObject"
    }
}
