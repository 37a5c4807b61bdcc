/*
 * Footer list item whose getType returns its public TAG "FootFakeData"; its boolean takes part in
 * equality.
 */
package com.example.android_cmdailynews.dataclass

import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel

data class FootFakeData(val boolean : Boolean) : ViewHolderDataBaseModel {
    override fun getType() : String = TAG
    companion object {
        const val TAG = "FootFakeData"
    }

}
