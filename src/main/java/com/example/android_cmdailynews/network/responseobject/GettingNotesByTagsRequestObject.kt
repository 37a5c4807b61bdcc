/*
 * Gson serializes these fields under the keys in the annotations, so for example essayTags is
 * written as TagIds and fetchSize as FetchSize.
 */
package com.example.android_cmdailynews.network.responseobject

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

data class GettingNotesByTagsRequestObject(
    @SerializedName("AppId") val appId: Int,
    @SerializedName("Guid") val guid: String,
    @SerializedName("AuthToken") val authToken: String,
    @SerializedName("TagIds") val essayTags: JsonArray,
    @SerializedName("BaseNoteId") val baseNoteId: Long,
    @SerializedName("FetchSize") val fetchSize: Int
)
