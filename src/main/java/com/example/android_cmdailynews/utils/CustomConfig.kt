/*
 * Process-wide settings singleton: the font size is saved to shared preferences on every change,
 * while review state and display size live only in memory.
 */
package com.example.android_cmdailynews.utils

import com.example.android_cmdailynews.application.CustomApplication
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController
import com.example.android_cmdailynews.sharepreference.SharePreferenceController

class CustomConfig private constructor(){
    companion object{
        val instance : CustomConfig by lazy { CustomConfig() }
        private const val APP_ID = 34
    }

    /**
     * Starts at MID each launch; this class never reads the saved value back, it only writes it.
     */
    var currentFontSize = FontSizeController.FontSize.MID
        set(value){
            field = value
            SharePreferenceController.getInstance(CustomApplication.instance)
                .fontSize = value.toString()
        }

    var isUnderReview = false
    /**
     * Zero until something assigns the real display size.
     */
    var displayWidth = 0
    var displayHeight = 0

    val versionName : String get(){
        val context = CustomApplication.instance

        val versionName = context.packageManager
            .getPackageInfo(context.packageName, 0).versionName
        // Adds a fixed build stamp after the package's version name.
        return "$versionName (2021.04.13.13.47)"
    }
    val appId : Int get(){
        return APP_ID
    }
}
