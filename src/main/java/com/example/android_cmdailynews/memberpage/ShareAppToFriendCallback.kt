/*
 * Receives the result of short dynamic link creation: on success it shares the link as plain text
 * through a system chooser started from the anchor view's context, and on failure it only logs.
 */
package com.example.android_cmdailynews.memberpage

import android.content.Intent
import android.net.Uri
import android.view.View

import com.example.android_cmdailynews.utils.Logger
import com.example.android_cmdailynews.utils.ShortDynamicLinkCallback

internal class ShareAppToFriendCallback(private val anchorView : View?) : ShortDynamicLinkCallback{
    override fun onSuccess(shortLink: Uri?) {
        // A null link or a null anchor view ends without opening anything.
        shortLink?.let {
            val dynamicLinkIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, it.toString())
            }

            val openShareIntent = Intent.createChooser(dynamicLinkIntent, null)

            anchorView?.let {
                it.context?.startActivity(openShareIntent)
            }
        }
    }

    override fun onFailure(exception: Exception) {
        Logger.d("shareAppToFriend", "generateShortDynamicFail")
    }
}
