/*
 * Timed event with the fixed name LabelAllDurationTime and no parameters; setLabelAllDurationTime
 * creates, starts and returns one.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.TimeEvent

/**
 * 自定義按分類停留的時間事件
 */
class LabelAllDurationTimeEvent : TimeEvent() {
    override val name: String
        get() = LABEL_ALL_DURATION_TIME

    init {
        setParameters()
    }

    companion object {
        private const val LABEL_ALL_DURATION_TIME = "LabelAllDurationTime"
    }
}
