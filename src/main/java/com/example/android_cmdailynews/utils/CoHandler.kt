package com.example.android_cmdailynews.utils

import android.os.Handler
import android.os.Looper

/**
 *  Posts callbacks to the main thread's Looper.
 */
class CoHandler private constructor(){
    /**
     * Bound to the main Looper, so callbacks run on the main thread whichever thread posts them.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     *  @param second: time unit is second
     */
    fun postDelay(commonCallback: CommonCallback, second : Float){
        // Seconds become milliseconds and are truncated: 1.5f gives 1500 ms, 0.0005f gives 0.
        handler.postDelayed({
                commonCallback.action()
        }, (second * 1000).toLong())
    }

    fun post(commonCallback: CommonCallback){
        handler.post {
            commonCallback.action()
        }
    }

    companion object {
        val instance : CoHandler by lazy { CoHandler()}
    }
}
