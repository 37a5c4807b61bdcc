/*
 * Wraps one parsed text element (paragraph or heading) and turns it into a styled TextView whose
 * link texts are clickable. The constructor classifies the element by the tag that ends its CSS
 * selector, and that tag picks the colour, typeface and single-line flag. Callers may append more
 * text and links with addText and addLink before calling genView. genView then builds the spans
 * from the final text and link list.
 */
package com.example.android_cmdailynews.contentpage.contentelement

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.application.CustomApplication
import com.example.android_cmdailynews.contentpage.articlepage.WebViewActivity
import com.example.android_cmdailynews.utils.Logger

import org.jsoup.nodes.Element
import org.jsoup.select.Elements

/**
 * The element's CSS selector must end with p, h2, h3 or h4; if it does not, `first` throws while
 * the object is being built.
 */
class ContentElement(private val element: Element) : BaseElement {

    // The selector whose tag name ends the element's CSS selector
    val tag = ContentSelector.values().first {
        "${it.text}$".toRegex().containsMatchIn(element.cssSelector())
    }

    /**
     * If the text contains any of the three marker strings from resources, it is replaced by an
     * empty string, so the view shows no text.
     */
    var text = if (element.text().contains(CustomApplication.instance.getString(R.string.toBeContinue)) ||
        element.text().contains(CustomApplication.instance.getString(R.string.sponsorLink)) ||
        element.text().contains(CustomApplication.instance.getString(R.string.readMoreString))
    ) {
        ""
    } else {
        element.text()
    }
    /**
     * This is the live list from jsoup, and addLink appends to it.
     */
    val linkTextElements: Elements = element.select("a")
    /**
     * Non-P tags are always single line. A P is single line only when it contains both a strong
     * and an a descendant.
     */
    val isSingleLine: Boolean = if (tag != ContentSelector.P) true else
        (element.select("strong").isNotEmpty() && linkTextElements.isNotEmpty())
    /**
     * H2 and H4 each get their own colour. P and H3 share the third colour.
     */
    private val textColor = when (tag) {
        ContentSelector.H2 -> CustomApplication.instance.getColor(R.color.colorAppRed)
        ContentSelector.H4 -> CustomApplication.instance.getColor(R.color.colorBrownGrey4)
        else -> CustomApplication.instance.getColor(R.color.greyishBrownThree)
    }
    /**
     * H2 and H3 are bold. P and H4 use the default typeface.
     */
    private val typeFace = when (tag) {
        ContentSelector.H2, ContentSelector.H3 -> Typeface.DEFAULT_BOLD
        else -> Typeface.DEFAULT
    }

    /**
     * Appended text only gets link spans if the matching anchors are also passed to addLink.
     */
    fun addText(text: String) {
        this.text += text
    }
    fun addLink(elements: Elements) {
        linkTextElements.addAll(elements)
    }

    override fun genView(context: Context): View {
        val textView = TextView(context)
        textView.text = getClickableSpan(context)
        textView.setTextColor(textColor)
        textView.typeface = typeFace
        // Holds the ContentSelector value, which FontSizeController compares to choose a size.
        textView.tag = tag
        // Without this movement method, the ClickableSpans never receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return textView
    }

    private fun getClickableSpan(context: Context): SpannableString {
        val spannableString = SpannableString(text)
        linkTextElements.forEach {
            val url = it.attr("href")
            val linkText = it.text()
            // Only the first occurrence is linked. For the text "A or A" with link "A", both a
            // span covering 0 to 1 and any second anchor named "A" land on that same first "A".
            val startIndex = text.indexOf(linkText)
            val endIndex = startIndex + linkText.length
            Logger.d("TAG_LINK", "Text: $text, LinkText: $linkText, $startIndex, $endIndex, Link: $url")
            // Link text that is absent from the text, for example after the text was blanked, is
            // logged and skipped.
            if (startIndex < 0) return@forEach

            val span = object : ClickableSpan() {
                override fun onClick(view: View) {
                    val intent = WebViewActivity.jumpFromStartNotify(context, url)
                    context.startActivity(intent)
                }
            }
            spannableString.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(Color.BLUE), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    override fun getElement(): ContentElement {
        return this
    }
}
