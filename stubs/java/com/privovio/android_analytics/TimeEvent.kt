// Stand-in for the maker's android_analytics library (TimeEvent): an event whose duration is timed.
package com.privovio.android_analytics

/**
 * 計時事件，AnalyticAdapter.logEvent 開始計時，logEndTimedEvent 結束計時
 */
abstract class TimeEvent : Event() {

    /**
     * 開始計時的時間(SystemClock.elapsedRealtime)，未計時為 null
     */
    internal var startTime: Long? = null
}
