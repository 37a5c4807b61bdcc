/*
 * Click handler that opens the service terms article in the in-app web screen, using the tapped
 * row's title text as the page title.
 */
package com.example.android_cmdailynews.memberpage

import android.view.View
import android.widget.TextView

import com.example.android_cmdailynews.R

internal object ServiceArticleClick : (View?) -> Unit {
    override fun invoke(view: View?) {
        view?.let {
            it.context?.run {
                val titleText = it.findViewById<TextView>(R.id.title_textView)?.text.toString()
                val serviceArticleUrl = getString(R.string.serviceArticleUrl)
                startActivity(WebActivity.jumpToWebActivity(this, titleText, serviceArticleUrl))
            }
        }
    }
}
