/*
 * Shows an embedded video by loading its src in a WebView with JavaScript enabled. The WebView is
 * sized to the display width at a 16:9 ratio.
 */
package com.example.android_cmdailynews.contentpage.contentelement

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.Logger

import org.jsoup.nodes.Element

class VideoElement(video: Element) : BaseElement {
    /**
     * A src not starting with http is treated as protocol-relative and gets "https:" prepended.
     */
    private val url: String = if (video.attr("src").startsWith("http")) {
        video.attr("src")
    } else {
        "https:${video.attr("src")}"
    }

    override fun genView(context: Context): View {
        Logger.d("VideoElement", url)
        val width = CustomConfig.instance.displayWidth
        // Integer division rounds down: a width of 1080 gives 9 * 1080 / 16 = 607.
        val height = 9 * width / 16
        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        // Uses cached content when available, even if it is stale, and uses the network otherwise.
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.loadUrl(url)
        webView.layoutParams = ViewGroup.LayoutParams(width, height)
        return webView
    }

    override fun getElement(): VideoElement {
        return this
    }
}
