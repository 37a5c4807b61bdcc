/*
 * Each list item reports a type string that selects the factory used to build its row.
 */
package com.example.android_cmdailynews.commonadapter

interface ViewHolderDataBaseModel {
    fun getType(): String
}
