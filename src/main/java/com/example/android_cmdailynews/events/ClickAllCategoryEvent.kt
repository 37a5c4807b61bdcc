/*
 * Analytics event named ClickAllCategory that carries no extra parameters.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 瀏覽全部分類文章
 */
class ClickAllCategoryEvent : Event() {

    companion object {
        private const val CLICK_ALL_CATEGORY = "ClickAllCategory"
    }

    init {
        // Called with no pairs, so no parameter is attached here.
        setParameters()
    }

    override val name: String get() {
        return CLICK_ALL_CATEGORY
    }
}
