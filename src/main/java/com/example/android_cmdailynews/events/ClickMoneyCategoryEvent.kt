/*
 * Analytics event named ClickMoneyCategory that carries no extra parameters.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 瀏覽理財文章
 */
class ClickMoneyCategoryEvent : Event() {

    companion object {
        private const val CLICK_MONEY_CATEGORY = "ClickMoneyCategory"
    }

    init {
        // Called with no pairs, so no parameter is attached here.
        setParameters()
    }

    override val name: String get() {
        return CLICK_MONEY_CATEGORY
    }
}
