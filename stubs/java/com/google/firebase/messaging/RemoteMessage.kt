// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging.RemoteMessage), read from a delivered intent's extras.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(bundle: Bundle) {

    /** 所有字串 extra，gcm.notification.* 除外 */
    val data: Map<String, String>

    /** 來自 gcm.notification.title / gcm.notification.body，兩者皆無時為 null */
    val notification: Notification?

    init {
        @Suppress("DEPRECATION")
        val strings = bundle.keySet()
            .mapNotNull { key -> (bundle.get(key) as? String)?.let { key to it } }
            .toMap()
        data = strings.filterKeys { !it.startsWith(NOTIFICATION_PREFIX) }
        val title = strings[NOTIFICATION_PREFIX + "title"]
        val body = strings[NOTIFICATION_PREFIX + "body"]
        notification = if (title != null || body != null) Notification(title, body) else null
    }

    class Notification(val title: String?, val body: String?)

    companion object {
        private const val NOTIFICATION_PREFIX = "gcm.notification."
    }
}
