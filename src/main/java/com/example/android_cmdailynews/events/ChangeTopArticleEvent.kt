/*
 * Analytics event named ChangeTopArticle that records where the article switch came from under the
 * From key.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 切換瀏覽的文章頁面
 */
class ChangeTopArticleEvent(from: String) : Event() {

    companion object {
        private const val CHANGE_TOP_ARTICLE = "ChangeTopArticle"
    }

    init {
        // The from string is passed unchanged as the only parameter pair.
        setParameters(Pair("From", from))
    }

    override val name: String get() {
        return CHANGE_TOP_ARTICLE
    }
}
