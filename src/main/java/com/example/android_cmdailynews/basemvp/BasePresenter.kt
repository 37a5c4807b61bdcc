/*
 * Gives each presenter a coroutine scope on the IO dispatcher in which one failing child job does
 * not cancel the others.
 */
package com.example.android_cmdailynews.basemvp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

abstract class BasePresenter {
    protected val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    abstract fun cancel()
}
