/*
 * Click handler that opens the app's own store listing through a market URI built from the
 * context's package name.
 */
package com.example.android_cmdailynews.memberpage

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

internal object RateUsClick : (View?) -> Unit {
    override fun invoke(view: View?) {
        // The URI is built before the null check, but with a null view nothing is started.
        val playStoreIntent = Intent(Intent.ACTION_VIEW,
            Uri.parse("market://details?id=${view?.context?.packageName}"))
        view?.let {
            // Without an app store there is nothing to open.
            try {
                it.context?.startActivity(playStoreIntent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
