package com.example.android_cmdailynews.utils

import android.util.Log

/**
 * App log: writes to Logcat once initLogger has run (CustomApplication.onCreate).
 */
object Logger {
    private var isEnabled = false

    fun initLogger() {
        isEnabled = true
    }

    fun d(tag: String, message: String) {
        if (isEnabled) Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        if (isEnabled) Log.e(tag, message)
    }
}
