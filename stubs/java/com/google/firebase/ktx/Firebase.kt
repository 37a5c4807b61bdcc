// Stand-in for Firebase's Kotlin entry object (com.google.firebase.ktx.Firebase); the Firebase stand-ins take the application context from here.
package com.google.firebase.ktx

import android.content.Context

object Firebase {
    /** 目前行程的 Application (真正的 Firebase 由 FirebaseApp 取得；Robolectric 下同樣可用) */
    internal val applicationContext: Context
        get() = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Context
}
