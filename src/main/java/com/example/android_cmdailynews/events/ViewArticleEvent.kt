/*
 * Event named ViewArticle that carries the From and Title constructor values as its parameters,
 * under the same keys as the Firebase bundle.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 自定義點擊文章事件
 */
class ViewArticleEvent(paramFrom: String, paramTitle: String) : Event() {
    override val name: String
        get() = VIEW_ARTICLE

    init {
        setParameters("From" to paramFrom, "Title" to paramTitle)
    }

    companion object {
        private const val VIEW_ARTICLE = "ViewArticle"
    }
}
