/*
 * Wraps one section heading text as row data with a fixed type key.
 */
package com.example.android_cmdailynews.dataclass

import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel

/**
 * 標題內容
 */
data class SectionItem(
    val sectionText: String
) : ViewHolderDataBaseModel {
    /**
     * Returns the same string for every instance.
     */
    override fun getType(): String {
        return "SectionViewHolder"
    }
}
