/*
 * Flat model of a push payload, built either from Intent string extras or from an FCM
 * RemoteMessage data map, both read under the same keys. Both constructors apply the same
 * defaults: missing text fields become empty strings, numeric fields are parsed with toIntOrNull
 * and fall back to 0, and sn stays null when it is absent or cannot be parsed.
 */
package com.privovio.notify_library.variable

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage

open class CommonNotification {
    val message: String
    val title: String
    val sound: String
    val targetType: Int
    val parameter: String
    val commonTargetType: Int
    val commonParameter: String
    val sn: Int?

    companion object {
        // Payload keys shared by both constructors; the Intent path reads them with
        // getStringExtra, so numbers must be stored there as strings.
        const val MESSAGE = "msg"
        const val TITLE = "title"
        const val SOUND = "sound"
        const val TARGET_TYPE = "targetType"
        const val PARAMETER = "parameter"
        const val COMMON_TARGET_TYPE = "commonTargetType"
        const val COMMON_PARAMETER = "commonParameter"
        const val SN = "sn"
    }

    constructor(intent: Intent?) : super() {
        this.message = intent?.getStringExtra(MESSAGE) ?: ""
        this.title = intent?.getStringExtra(TITLE) ?: ""
        this.sound = intent?.getStringExtra(SOUND) ?: ""
        // For example, the extra "12" gives 12, while "abc" or a missing extra gives 0.
        this.targetType = intent?.getStringExtra(TARGET_TYPE)?.toIntOrNull() ?: 0
        this.parameter = intent?.getStringExtra(PARAMETER) ?: ""
        this.commonTargetType = intent?.getStringExtra(COMMON_TARGET_TYPE)?.toIntOrNull() ?: 0
        this.commonParameter = intent?.getStringExtra(COMMON_PARAMETER) ?: ""
        // Unlike the other numbers, sn has no default, so null marks absent or non-numeric input
        // apart from a real 0.
        this.sn = intent?.getStringExtra(SN)?.toIntOrNull()
    }

    constructor(remoteMessage: RemoteMessage?) : super() {
        val data = remoteMessage?.data
        this.message = data?.get(MESSAGE) ?: ""
        this.title = data?.get(TITLE) ?: ""
        this.sound = data?.get(SOUND) ?: ""
        this.targetType = data?.get(TARGET_TYPE)?.toIntOrNull() ?: 0
        this.parameter = data?.get(PARAMETER) ?: ""
        this.commonTargetType = data?.get(COMMON_TARGET_TYPE)?.toIntOrNull() ?: 0
        this.commonParameter = data?.get(COMMON_PARAMETER) ?: ""
        this.sn = data?.get(SN)?.toIntOrNull()
    }

    override fun toString(): String {
        return "CommonNotification " +
                "title: $title, " +
                "message: $message, " +
                "sound: $sound, " +
                "targetType: $targetType, " +
                "parameter: $parameter, " +
                "commonTargetType: $commonTargetType, " +
                "commonParameter: $commonParameter, " +
                "sn: $sn"
    }
}
