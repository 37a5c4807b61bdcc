/*
 * Single callback that receives an Intent to act on.
 */
package com.example.android_cmdailynews.utils

import android.content.Intent

interface IntentCallback {
    fun doFromIntent(intent : Intent)
}
