/*
 * Event named ShareArticleSuccess that carries one parameter, To, holding the share target given
 * to the constructor; the title is not included.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 自定義分享文章事件
 */
class ShareArticleSuccessEvent(parameterTypeName: String) : Event() {
    override val name: String
        get() = SHARE_ARTICLE_SUCCESS

    init {
        setParameters("To" to parameterTypeName)
    }

    companion object {
        private const val SHARE_ARTICLE_SUCCESS = "ShareArticleSuccess"
    }
}
