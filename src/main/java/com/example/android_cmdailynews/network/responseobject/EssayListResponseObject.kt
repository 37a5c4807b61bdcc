/*
 * Builds a list of EssayInfo from a JSON object whose Notes array holds one object per essay.
 * getFromResponseBody reads and logs the body, then parse decodes each array element with the
 * shared Gson. Only entries with price 0 are kept.
 */
package com.example.android_cmdailynews.network.responseobject

import com.example.android_cmdailynews.dataclass.EssayInfo
import com.example.android_cmdailynews.utils.Logger
import com.example.android_cmdailynews.utils.SingletonGSon
import com.google.gson.JsonObject

import java.io.IOException

import okhttp3.ResponseBody

class EssayListResponseObject : BaseResponseObject {

    var mutableList = mutableListOf<EssayInfo>()
        private set

    @Throws(IOException::class)
    override fun getFromResponseBody(responseBody: ResponseBody): EssayListResponseObject {
        val responseBodyString = responseBody.string()

        Logger.d(TAG, responseBodyString)

        parse(responseBodyString)
        return this
    }

    override fun parse(responseBodyString: String) {
        try {
            // If the top level is not an object or has no Notes key, this or the size() call below
            // throws, and the catch clears the list.
            val essayDataArray = SingletonGSon.instance.fromJson(responseBodyString, JsonObject::class.java).getAsJsonArray(
                KEY_NOTES
            )

            for (i in 0 until essayDataArray.size()) {
                val essayInfo = SingletonGSon.instance.fromJson(
                    essayDataArray.get(i).asJsonObject,
                    EssayInfo::class.java
                )

                // only free essays are kept
                if(essayInfo.price == 0){
                    // Entries are appended and the list is never cleared first, so parsing twice
                    // on the same object adds to the earlier results.
                    mutableList.add(essayInfo)
                }
            }
        } catch (e: Exception) {
            // One bad element discards the whole list. For example, if element 2 of 5 fails to
            // decode, element 0, kept just before it, is dropped as well.
            mutableList = mutableListOf()
            Logger.d(TAG, e.toString())
        }
    }

    companion object {
        private const val TAG = "EssayListResponseObject"
        private const val KEY_NOTES = "Notes"
    }
}
