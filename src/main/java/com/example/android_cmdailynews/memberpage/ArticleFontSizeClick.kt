/*
 * Opens the font-size screen using the tapped view's context; a null view does nothing.
 */
package com.example.android_cmdailynews.memberpage

import android.view.View

internal object ArticleFontSizeClick : (View?) -> Unit {
    override fun invoke(view: View?) {
        val jumpToFontSizeActivityIntent = FontSizeActivity.jumpToFontSizeActivity()
        view?.let {
            it.context?.startActivity(jumpToFontSizeActivityIntent)
        }
    }
}
