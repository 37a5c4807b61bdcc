/*
 * Holds a member's nickname, plus an optional account and header image path, as data for one row.
 */
package com.example.android_cmdailynews.dataclass

import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel

/**
 * 會員暱稱、帳號與頭像
 */
data class HeaderItem(
    val nickname: String,
    val account: String?,
    val headerImagePath: String?,
) : ViewHolderDataBaseModel {
    /**
     * Returns a fixed key, the same for every instance whatever its field values.
     */
    override fun getType(): String {
        return "HeaderViewHolder"
    }
}
