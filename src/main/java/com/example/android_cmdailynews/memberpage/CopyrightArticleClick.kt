package com.example.android_cmdailynews.memberpage

import android.view.View
import android.widget.TextView

import com.example.android_cmdailynews.R

internal object CopyrightArticleClick : (View?) -> Unit {
    override fun invoke(view: View?) {
        view?.let {
            it.context?.run {
                // The title comes from the tapped row's own title_textView, so the web page shows
                // the row label.
                val titleText = it.findViewById<TextView>(R.id.title_textView)?.text.toString()
                val articleUrl = getString(R.string.copyrightArticleUrl)
                startActivity(WebActivity.jumpToWebActivity(this, titleText ,articleUrl))
            }
        }
    }
}
