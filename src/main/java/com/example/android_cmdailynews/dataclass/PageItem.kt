/*
 * Describes a page-jump row: a title, an optional click listener, optional detail text and a
 * showLine flag that defaults to true.
 */
package com.example.android_cmdailynews.dataclass

import android.view.View
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel

/**
 * 跳頁內容
 */
data class PageItem(
    val title: String,
    val clickEvent: View.OnClickListener?,
    val showLine:Boolean = true,
    val detail : String? = null
) : ViewHolderDataBaseModel {
    /**
     * Every PageItem instance returns this same type key.
     */
    override fun getType(): String {
        return "MorePageViewHolder"
    }
}
