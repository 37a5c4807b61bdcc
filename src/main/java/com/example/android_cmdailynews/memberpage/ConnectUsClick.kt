/*
 * Click handler that opens a fixed external profile URI with ACTION_VIEW through the tapped view's
 * context; with a null view nothing starts.
 */
package com.example.android_cmdailynews.memberpage

import android.content.Intent
import android.net.Uri
import android.view.View

internal object ConnectUsClick : (View?) -> Unit {
    override fun invoke(view: View?) {
        val lineAt = Uri.parse("https://line.me/R/ti/p/%40exampleaccount")
        val intent = Intent(Intent.ACTION_VIEW, lineAt)
        view?.let {
            it.context?.startActivity(intent)
        }
    }
}
