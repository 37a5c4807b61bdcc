/*
 * Contract for the start screen's view: dialogs for no network, maintenance and required updates,
 * advertising-id handling, and the under-review or app-usable outcomes.
 */
package com.example.android_cmdailynews.startpage

import com.example.android_cmdailynews.basemvp.BaseView

interface StartLogoView : BaseView {
    fun showNoNetworkDialog()
    fun genAndroidAdvertisingIdByAdvertisingIdClient()
    fun getAdvertisingIdFromSharedPreference() :String
    fun doOnUnderReview()
    fun showMaintainDialog(announcement : String)
    fun showNeedUpdateDialog(announcement : String)
    fun doOnAppCanUse(announcement : String)
}
