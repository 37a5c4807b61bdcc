/*
 * Timed event with no parameters whose getter fixes its name, so every instance reports as
 * PageAllDurationTime.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.TimeEvent

/**
 * 自定義頁面停留的時間事件
 */
class PageAllDurationTimeEvent : TimeEvent() {
    override val name: String
        get() = PAGE_ALL_DURATION_TIME

    init {
        setParameters()
    }

    companion object {
        private const val PAGE_ALL_DURATION_TIME = "PageAllDurationTime"
    }
}
