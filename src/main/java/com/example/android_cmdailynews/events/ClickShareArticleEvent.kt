/*
 * Analytics event named ClickShareArticle that records the shared article's title under the Title
 * key.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 分享文章
 */
class ClickShareArticleEvent(paramsTitle: String) : Event() {

    companion object {
        private const val CLICK_SHARE_ARTICLE = "ClickShareArticle"
    }

    init {
        // The title is stored exactly as given, as the only parameter pair.
        setParameters(Pair("Title", paramsTitle))
    }

    override val name: String get() {
        return CLICK_SHARE_ARTICLE
    }
}
