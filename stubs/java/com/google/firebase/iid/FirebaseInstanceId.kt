// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId, InstanceIdResult): a local token made once (UUID) and kept in SharedPreferences.
package com.google.firebase.iid

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase
import java.util.UUID

class FirebaseInstanceId private constructor() {

    /**
     * This task is already complete. The real task completes only after the Firebase service
     * returns the token.
     */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token()))

    @Synchronized
    private fun token(): String {
        val preferences = Firebase.applicationContext
            .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        return preferences.getString(KEY_TOKEN, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_TOKEN, it).apply() }
    }

    companion object {
        private const val PREFERENCES_NAME = "firebase_instance_id"
        private const val KEY_TOKEN = "token"
        private val sharedInstance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = sharedInstance
    }
}

class InstanceIdResult(val token: String)
