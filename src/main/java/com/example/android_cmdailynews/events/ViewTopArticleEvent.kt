/*
 * Event named ViewTopArticle that carries the From and Title constructor values as its parameters,
 * matching the bundle keys that setViewTopArticle sends to Firebase.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 自定義點擊頭條文章事件
 */
class ViewTopArticleEvent(paramFrom: String, paramTitle: String) : Event() {
    override val name: String
        get() = VIEW_TOP_ARTICLE

    init {
        setParameters("From" to paramFrom, "Title" to paramTitle)
    }

    companion object {
        private const val VIEW_TOP_ARTICLE = "ViewTopArticle"
    }
}
