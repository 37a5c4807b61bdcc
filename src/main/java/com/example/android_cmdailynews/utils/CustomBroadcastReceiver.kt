/*
 * Receives the result of a share chooser, maps the app the user picked to a share type, and
 * records a successful article share with that type.
 */
package com.example.android_cmdailynews.utils

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.example.android_cmdailynews.events.EventController

open class CustomBroadcastReceiver : BroadcastReceiver(){
    companion object {
        private const val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"
        private const val LINE_PACKAGE_NAME = "jp.naver.line.android"

        private const val SHARE_TO_VALUE_LINE = "Line"
        private const val SHARE_TO_VALUE_FACEBOOK ="FB"
        private const val SHARE_TO_VALUE_EMAIL = "Email"
        private const val SHARE_TO_VALUE_OTHER = "其他"
    }

    override fun onReceive(context: Context?, intent: Intent?){
        // Without the chosen-component extra the package is "", and the code falls through to the
        // "other" branch.
        val componentName = intent?.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
        val packageName = componentName?.packageName ?: ""

        Logger.d("CustomBroadcastReceiver", packageName)

        // Order matters: the two exact package names are checked first, so only unknown packages
        // reach the substring test. For example, a package containing "mail" counts as email.
        when {
            packageName == FACEBOOK_PACKAGE_NAME -> {
                // If context is null, nothing is recorded, only the package log line.
                context?.let {
                    setShareTypeEvent(it, SHARE_TO_VALUE_FACEBOOK)
                    Logger.d("CustomBroadcastReceiver", SHARE_TO_VALUE_FACEBOOK)
                }
            }
            LINE_PACKAGE_NAME == packageName -> {
                context?.let {
                    setShareTypeEvent(it, SHARE_TO_VALUE_LINE)
                    Logger.d("CustomBroadcastReceiver", SHARE_TO_VALUE_LINE)
                }
            }
            packageName.contains("gm") || packageName.contains("outlook") || packageName.contains("mail") -> {
                context?.let {
                    setShareTypeEvent(it, SHARE_TO_VALUE_EMAIL)
                    Logger.d("CustomBroadcastReceiver", SHARE_TO_VALUE_EMAIL)
                }
            }
            else -> {
                context?.let {
                    setShareTypeEvent(it, SHARE_TO_VALUE_OTHER)
                    Logger.d("CustomBroadcastReceiver", SHARE_TO_VALUE_OTHER)
                }
            }
        }
    }

    private fun setShareTypeEvent(context: Context, shareToType : String){
        // The last argument is always passed as an empty string here.
        EventController.setShareArticleSuccess(context,shareToType, "")
    }
}
