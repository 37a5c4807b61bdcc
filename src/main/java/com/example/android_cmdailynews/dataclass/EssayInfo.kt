/*
 * Holds one article as mapped by Gson, with each property bound to a capitalised JSON key through
 * SerializedName. It also acts as a list item and derives display URLs from the raw image path.
 * The companion object converts it into a BannerEssayInfo.
 */
package com.example.android_cmdailynews.dataclass

import com.example.android_cmdailynews.basemvp.BaseModel
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.google.gson.annotations.SerializedName

data class EssayInfo(
        @SerializedName("NoteId") val noteId : Int ,
        @SerializedName("Title") val title : String ,
        @SerializedName("Image") val imageUrl : String ,
        @SerializedName("CreateTime") var createTime : Long = 0L ,
        @SerializedName("ViewCount") val viewCount : Int = 0 ,
        @SerializedName("Price") val price : Int = 0 ,
        @SerializedName("CoAuthorName") val coAuthorName : String = "" ,
        @SerializedName("CurrentTime") val currentTime : Long = 0L
) : BaseModel , ViewHolderDataBaseModel {
    companion object {
        private const val TAG : String = "EssayInfo"

        /**
         * noteId is widened to Long, fullSizeImageUrl is used in place of the raw path, and
         * currentTime is not carried over.
         */
        fun toBannerEssayInfo(essayInfo : EssayInfo) : BannerEssayInfo {
            return BannerEssayInfo(essayInfo.noteId.toLong() ,essayInfo.title ,essayInfo.fullSizeImageUrl ,essayInfo.createTime ,
                    essayInfo.viewCount ,essayInfo.price ,essayInfo.coAuthorName)
        }

    }

    val thumbnailImageUrl : String
        get() = when {
            // Paths starting with /cmstatic get the static host prepended, and any other value is
            // returned unchanged.
            imageUrl.startsWith("/cmstatic") -> {
                "https://static.newsapp.example$imageUrl"
            }
            else -> {
                imageUrl
            }
        }

    val fullSizeImageUrl : String
        get() {
            // Keeps the text before the first underscore and appends .jpg; for example,
            // "/cmstatic/a_120.jpg" becomes "/cmstatic/a.jpg", which then gets the host prefix.
            var url = imageUrl.split("_")[0] + ".jpg"
            if (url.startsWith("/cmstatic")) {
                url = "https://static.newsapp.example$url"
            }
            return url
        }

    /**
     * Because this is declared in the body, it is left out of equals, hashCode, copy and toString.
     */
    var dateString : String = ""



    override fun getType() : String = "EssayInfoItemViewHolder"


}
