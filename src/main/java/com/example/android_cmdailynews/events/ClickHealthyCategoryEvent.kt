/*
 * Analytics event whose name is ClickHealthyCategory, even though the constant is called
 * CLICK_HEALTH_CATEGORY, with no parameters.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 瀏覽健康文章
 */
class ClickHealthyCategoryEvent : Event() {

    companion object {
        private const val CLICK_HEALTH_CATEGORY = "ClickHealthyCategory"
    }

    init {
        // Called with no pairs, so no parameter is attached here.
        setParameters()
    }

    override val name: String get() {
        return CLICK_HEALTH_CATEGORY
    }
}
