/*
 * Analytics event named ClickPeopleCategory that carries no extra parameters.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 瀏覽人物文章
 */
class ClickPeopleCategoryEvent : Event() {

    companion object {
        private const val CLICK_PEOPLE_CATEGORY = "ClickPeopleCategory"
    }

    init {
        // Called with no pairs, so no parameter is attached here.
        setParameters()
    }

    override val name: String get() {
        return CLICK_PEOPLE_CATEGORY
    }
}
