/*
 * Shows a titled web page inside this activity. A caller builds the launching Intent with
 * jumpToWebActivity, and onCreate reads the title and URL extras, configures the WebView and wires
 * the back button. It then passes the URL to the view model and loads whatever URL the
 * accessWebUrl LiveData emits. The page is only loaded through that observer, not directly from
 * the extra.
 */
package com.example.android_cmdailynews.memberpage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.contentpage.articlepage.WebViewViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class WebActivity : AppCompatActivity() {

    companion object {
        private const val TITLE_KEY = "titleKey"
        private const val URL_KEY = "urlKey"
        /**
         * Builds the Intent but does not start it; the caller passes it to startActivity. Both
         * keys are private, so this is the only way to set the extras that onCreate reads.
         */
        fun jumpToWebActivity(context: Context, title: String, url: String): Intent {
            return Intent(context, WebActivity::class.java).apply {
                putExtra(TITLE_KEY, title)
                putExtra(URL_KEY, url)
            }
        }
    }

    private val webViewViewModel: WebViewViewModel by viewModel()
    private lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.titleTextView).text = intent.extras?.getString(TITLE_KEY)
        // A missing extra becomes an empty string, which is still passed to getAccessWebUrl below.
        url = intent.extras?.getString(URL_KEY) ?: ""
        setWebView()
        setOnBackClick()
        webViewViewModel.accessWebUrl.observe(
            this,
            Observer<String> {
                findViewById<WebView>(R.id.web_view).loadUrl(it)
            }
        )
        webViewViewModel.getAccessWebUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView() {
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening
        // another app.
        webView.webViewClient = WebViewClient()
        with(webView.settings) {
            javaScriptEnabled = true
        }
    }

    private fun setOnBackClick() {
        val backImageView = findViewById<ImageView>(R.id.back_image_view)
        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Closing the activity returns to whatever screen launched it.
                finish()
            }
        })
    }
}
