/*
 * Collects OkHttp calls so that cancelAllCall can cancel every one of them and then empty the
 * list.
 */
package com.example.android_cmdailynews.network

import okhttp3.Call

class NetworkCallHelper {
    private val list: MutableList<Call> = mutableListOf()

    fun addCall(call: Call) {
        list.add(call)
    }

    fun cancelAllCall() {
        for (call in list) {
            call.cancel()
        }
        list.clear()
    }
}
