/*
 * Timed event with no parameters whose getter fixes its name, so every instance reports as
 * PagePeopleDurationTime.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.TimeEvent

/**
 * 自定義頁面停留的時間事件
 */
class PagePeopleDurationTimeEvent : TimeEvent() {
    override val name: String
        get() = PAGE_PEOPLE_DURATION_TIME

    init {
        setParameters()
    }

    companion object {
        private const val PAGE_PEOPLE_DURATION_TIME = "PagePeopleDurationTime"
    }
}
