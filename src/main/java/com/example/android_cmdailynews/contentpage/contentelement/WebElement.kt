/*
 * Renders a table element as raw HTML inside a WebView. A viewport meta tag is prepended to the
 * table markup so the page lays out a little wider than the screen.
 */
package com.example.android_cmdailynews.contentpage.contentelement

import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

import com.example.android_cmdailynews.utils.CustomConfig

import org.jsoup.nodes.Element

class WebElement(table: Element) : BaseElement {
    /**
     * The element's outer HTML, captured once at construction.
     */
    private val tableString = table.toString()

    override fun genView(context: Context): View {
        val webView = WebView(context)
        val density = context.resources.displayMetrics.density
        val headMeta: String = getHeadMeta(density)
        // loadData would read '%' and '#' in the table as URL encoding.
        webView.loadDataWithBaseURL(null, headMeta + tableString, "text/html", "utf-8", null)
        webView.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings?.javaScriptEnabled = true
        webView.settings?.databaseEnabled = true
        webView.settings?.loadWithOverviewMode = true
        webView.settings?.domStorageEnabled = true
        // Needed so the WebView honours the width set in the viewport meta tag.
        webView.settings?.useWideViewPort = true
        return webView
    }

    private fun getHeadMeta(pixelRatio: Float): String {
        // Converts the display width from pixels to density-independent units and adds 100. For
        // example, 1080 px at density 3 gives a width of 460.
        val width = CustomConfig.instance.displayWidth / pixelRatio + 100
        return """    <head>
        <meta name="viewport" content="width=$width, user-scalable=no" />
    </head>"""
    }

    override fun getElement(): WebElement {
        return this
    }
}
