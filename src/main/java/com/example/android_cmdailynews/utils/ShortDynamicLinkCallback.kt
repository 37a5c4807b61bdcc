/*
 * Reports how a short dynamic link request ended: a possibly null URI on success, or the exception
 * on failure.
 */
package com.example.android_cmdailynews.utils

import android.net.Uri

interface ShortDynamicLinkCallback {
    fun onSuccess(uri: Uri?)
    fun onFailure(exception: Exception)

}
