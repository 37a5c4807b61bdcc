/*
 * Shows a web page inside a WebView, which can be opened from a notification through
 * jumpFromStartNotify. onCreate configures the WebView, observes the view model's URL and then
 * asks the view model to build one from the extra URL; the view model answers with either a
 * login-wrapped URL or the plain URL, and the observer loads it. Links the page follows pass
 * through dealWithUrl, which lets the WebView load only http and https and hands other schemes to
 * apps.
 */
package com.example.android_cmdailynews.contentpage.articlepage

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.example.android_cmdailynews.R

import kotlinx.android.synthetic.main.activity_web_view.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class WebViewActivity : AppCompatActivity() {

    private val webViewViewModel: WebViewViewModel by viewModel()

    companion object {
        private const val LINK_URL_KEY = "URL"
        private const val IS_FROM_NOTIFY_KEY = "isFromNotify"
        private const val UNDER_REVIEW_KEY = "isUnderReview"
        private const val FALLBACK_URL = "browser_fallback_url"
        fun jumpFromStartNotify(context: Context, url: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putString(LINK_URL_KEY, url)
            bundle.putBoolean(IS_FROM_NOTIFY_KEY, true)
            intent.putExtras(bundle)
            return intent
        }
    }

    private var isFromNotify = false
    private var isUnderReview = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val bundle = intent.extras
        var url = ""
        isUnderReview = intent.getBooleanExtra(IS_FROM_NOTIFY_KEY, false)

        if (bundle != null) {
            url = bundle.getString(LINK_URL_KEY) ?: ""
            isFromNotify = bundle.getBoolean(IS_FROM_NOTIFY_KEY)
        }
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.javaScriptEnabled = true
        webView.settings.builtInZoomControls = true
        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return dealWithUrl(request?.url?.toString())
            }
        }

        // Observing before calling getAccessWebUrl means the value the view model posts is not
        // missed; LiveData delivers it only while this activity is at least started.
        webViewViewModel.accessWebUrl.observe(this, androidx.lifecycle.Observer {
            webView.loadUrl(it)
        })

        webViewViewModel.getAccessWebUrl(url)
    }

    /**
     * Returns what shouldOverrideUrlLoading needs. It returns true when the app handled or dropped
     * the link, so the WebView stays on its page. It returns false for http and https, so the
     * WebView loads them itself. An empty or null URL returns true, and nothing opens.
     */
    private fun dealWithUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return true
        var override = true
        when {
            // The WebView can't load the store's scheme; the store app opens it, when there is one.
            url.startsWith("market://details") -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
            }
            url.startsWith("http://") -> override = false
            url.startsWith("https://") -> override = false
            url.startsWith("intent://") -> {
                // Without a fallback page the link's own app opens it, as a browser would.
                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    .apply { addCategory(Intent.CATEGORY_BROWSABLE); component = null; selector = null }
                val fallbackUrl = intent.getStringExtra(FALLBACK_URL)
                if (fallbackUrl != null) webView.loadUrl(fallbackUrl)
                else try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            }
            else -> {
                // Other schemes, such as tel: or mailto:, start an app only when one matches; with
                // no match the link is ignored, and the method still returns true.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                val list = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY)
                if (list.isNotEmpty()) {
                    startActivity(intent)
                }
            }
        }
        return override
    }
}
