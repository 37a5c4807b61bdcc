/*
 * Analytics event named ChangeFontsize that records the chosen font size under the Setup parameter
 * key.
 */
package com.example.android_cmdailynews.events

import com.privovio.android_analytics.Event

/**
 * 更換字體大小
 */
class ChangeFontSizeEvent(paramFontSize: String) : Event() {

    companion object {
        private const val CHANGE_FONT_SIZE = "ChangeFontsize"
    }

    init {
        // The parameter is set at construction, so each instance carries its font size value from
        // creation on.
        setParameters(Pair("Setup", paramFontSize))
    }

    override val name: String get() {
        return CHANGE_FONT_SIZE
    }
}
