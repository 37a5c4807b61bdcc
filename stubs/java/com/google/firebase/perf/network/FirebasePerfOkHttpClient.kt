// Stand-in for Firebase Performance's OkHttp wrapper (com.google.firebase.perf.network.FirebasePerfOkHttpClient): hands the call on unmeasured.
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Callback

object FirebasePerfOkHttpClient {

    @JvmStatic
    fun enqueue(call: Call, callback: Callback) = call.enqueue(callback)
}
