/*
 * Wraps a date string as a list item whose getType always returns "DateItemViewHolder".
 */
package com.example.android_cmdailynews.dataclass

import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel

data class DateInfo(val dateString: String) : ViewHolderDataBaseModel {
    override fun getType() : String = TYPE

    companion object {
        private const val TYPE = "DateItemViewHolder"

    }

}
