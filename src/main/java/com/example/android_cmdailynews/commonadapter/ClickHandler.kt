/*
 * Callback that a row uses to report a click on its model and adapter position.
 */
package com.example.android_cmdailynews.commonadapter

interface ClickHandler {
    fun onClick(viewHolderDataBaseModel: ViewHolderDataBaseModel?, position:Int)
}
