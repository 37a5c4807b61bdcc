/*
 * Click handler that opens the privacy article in the in-app web screen, titled with the tapped
 * row's title text and loaded from the privacyArticleUrl string.
 */
package com.example.android_cmdailynews.memberpage

import android.view.View
import android.widget.TextView

import com.example.android_cmdailynews.R

internal object PrivacyArticleClick : (View?) -> Unit {
    override fun invoke(view: View?) {
        view?.let {
            it.context?.run {
                val titleText = it.findViewById<TextView>(R.id.title_textView)?.text.toString()
                val articleUrl = getString(R.string.privacyArticleUrl)
                startActivity(WebActivity.jumpToWebActivity(this, titleText ,articleUrl))
            }
        }
    }
}
