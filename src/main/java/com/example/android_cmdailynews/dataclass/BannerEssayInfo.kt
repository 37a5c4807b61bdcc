/*
 * Gson model of one banner essay, where each SerializedName maps a capitalized JSON key such as
 * "NoteId" onto its field. getType returns the TAG constant for the common adapter.
 */
package com.example.android_cmdailynews.dataclass

import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.google.gson.annotations.SerializedName

data class BannerEssayInfo(
    @SerializedName("NoteId")
    val noteId: Long,
    @SerializedName("Title")
    val title: String,
    @SerializedName("Image")
    val imageUrl: String,
    @SerializedName("CreateTime")
    val createTime: Long,
    @SerializedName("ViewCount")
    val viewCount: Int,
    @SerializedName("Price")
    val price: Int,
    @SerializedName("CoAuthorName")
    val coAuthorName: String
) :
    ViewHolderDataBaseModel {
    override fun getType(): String {
        return TAG
    }

    companion object {
        private const val TAG = "ViewHolderDataBaseModel"
    }
}
