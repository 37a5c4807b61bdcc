/*
 * Duration label names per content section; each value is the camel-case form of its constant's
 * name.
 */
package com.example.android_cmdailynews.utils

class EventName {
    companion object{
        const val LABEL_ALL_DURATION_TIME = "LabelAllDurationTime"
        const val LABEL_MONEY_DURATION_TIME = "LabelMoneyDurationTime"
        const val LABEL_HEALTHY_DURATION_TIME = "LabelHealthyDurationTime"
        const val LABEL_PEOPLE_DURATION_TIME = "LabelPeopleDurationTime"
    }
}
