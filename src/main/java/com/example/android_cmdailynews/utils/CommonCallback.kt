/*
 * Single no-argument callback used to signal that a step finished.
 */
package com.example.android_cmdailynews.utils

interface CommonCallback {
    fun action()
}
