// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): logs each event with android.util.Log and keeps the last ones in memory.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.Collections

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle?) {
        Log.d(TAG, "logEvent $name $params")
        synchronized(events) {
            events.add(name to params)
            if (events.size > MAX_EVENTS) events.removeAt(0)
        }
    }

    /**
     * This stub only writes a log line. Firebase Analytics uses the name as the current screen for
     * later events, while nothing is kept here.
     */
    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        Log.d(TAG, "setCurrentScreen $screenName $screenClassOverride (${activity.localClassName})")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private const val MAX_EVENTS = 100

        /** 最近記錄的事件 (名稱, 參數)，舊的在前；讀取時請 synchronized(events) */
        @JvmField
        val events: MutableList<Pair<String, Bundle?>> = Collections.synchronizedList(mutableListOf())

        private val sharedInstance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = sharedInstance
    }
}
