/*
 * Builds an ImageView for an image element. A tap opens either the image full screen or the
 * element's link in a web view. The constructor completes relative src values so that Glide can
 * load them as absolute URLs.
 */
package com.example.android_cmdailynews.contentpage.contentelement

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.example.android_cmdailynews.contentpage.articlepage.ScalableImageDialogActivity
import com.example.android_cmdailynews.contentpage.articlepage.WebViewActivity

import org.jsoup.nodes.Element

class ImageElement(element: Element, val link: String? = null): BaseElement {
    var url = element.attr("src")
        private set

    init {
        // Complete protocol-relative and site-relative image paths
        if (!url.startsWith("http") && url.startsWith("//f")) {
            url = "http:$url"
        }
        // Site-relative paths starting with /cmstatic are prefixed with the fixed https host.
        if (url.startsWith("/cmstatic")) {
            url = "https://fsv.dailynews.example$url"
        }
    }

    override fun genView(context: Context): ImageView {
        val imageView = ImageView(context)
        // A null or empty link opens the scalable image dialog for the image URL. Any other link
        // opens in WebViewActivity.
        when {
            link.isNullOrEmpty() -> {
                imageView.setOnClickListener {
                    val intent = ScalableImageDialogActivity.getIntent(url)
                    context.startActivity(intent)
                }
            }
            else -> {
                imageView.setOnClickListener {
                    val intent = WebViewActivity.jumpFromStartNotify(context, link)
                    context.startActivity(intent)
                }
            }
        }
        // Glide loads the image after this method returns, so the view starts out empty.
        Glide.with(context).load(url).into(imageView)
        return imageView
    }

    override fun getElement(): ImageElement {
        return this
    }
}
