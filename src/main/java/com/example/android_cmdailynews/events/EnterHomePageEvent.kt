/*
 * Timed analytics event named EnterHomePage, built on TimeEvent rather than Event, with no
 * parameters.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.TimeEvent

/**
 * 進入首頁的事件
 */
class EnterHomePageEvent : TimeEvent() {

    companion object {
        private const val ENTER_HOME_PAGE = "EnterHomePage"
    }

    init {
        // Called with no pairs, so no parameter is attached here.
        setParameters()
    }

    override val name: String get() {
        return ENTER_HOME_PAGE
    }
}
