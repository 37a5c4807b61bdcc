// Stand-in for the maker's android_analytics library (AnalyticAdapter): logs events with android.util.Log and times TimeEvents.
package com.privovio.android_analytics

import android.content.Context
import android.os.SystemClock
import android.util.Log

object AnalyticAdapter {
    private const val TAG = "AnalyticAdapter"

    /**
     * This only logs. The param is dropped and no analytics service is started, unlike the
     * library's init.
     */
    fun init(context: Context, param: FlurryInitParam, isDebug: Boolean) {
        Log.i(TAG, "init ${context.packageName}, debug: $isDebug")
    }

    /**
     * 記錄事件；計時事件(TimeEvent 或 timed 為 true)同時開始計時
     */
    fun logEvent(event: Event, timed: Boolean = event is TimeEvent) {
        Log.i(TAG, "event ${event.name} ${event.parameters}")
        if (timed && event is TimeEvent) {
            event.startTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * 結束計時事件並記錄經過的時間
     */
    fun logEndTimedEvent(event: TimeEvent) {
        val startTime = event.startTime
        if (startTime == null) {
            Log.i(TAG, "end ${event.name}: not started")
            return
        }
        event.startTime = null
        Log.i(TAG, "end ${event.name}: ${SystemClock.elapsedRealtime() - startTime} ms")
    }
}
