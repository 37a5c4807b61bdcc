/*
 * Groups banner essays into one list item. Its getType returns TYPE rather than TAG, naming the
 * banner item holder.
 */
package com.example.android_cmdailynews.dataclass

import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel

data class BannerEssayInfoSet(
    val mutableList:MutableList<BannerEssayInfo>
):ViewHolderDataBaseModel{
    companion object{
        private const val TAG = "BannerEssayInfoSet"
        private const val TYPE = "BannerEssayItemViewHolder"
    }

    override fun getType(): String {
        return TYPE
    }
}
