package com.example.android_cmdailynews.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Shared lenient Gson instance that also serializes nulls.
 */

class SingletonGSon private constructor() {
    companion object {
        /**
         * Created on first access; lazy's default mode makes creation thread-safe.
         */
        val instance: Gson by lazy { GsonBuilder().serializeNulls().setLenient().create() }
    }
}
