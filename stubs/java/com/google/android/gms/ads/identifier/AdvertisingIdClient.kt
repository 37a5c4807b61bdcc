// Stand-in for Play services' advertising id client (com.google.android.gms.ads.identifier.AdvertisingIdClient): an id made once (UUID) and kept on the device in SharedPreferences.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {

    class Info(val id: String, val isLimitAdTrackingEnabled: Boolean)

    private const val PREFERENCES_NAME = "advertising_id"
    private const val KEY_ID = "id"

    @JvmStatic
    @Synchronized
    fun getAdvertisingIdInfo(context: Context): Info {
        val preferences = context.applicationContext
            .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val id = preferences.getString(KEY_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_ID, it).apply() }
        return Info(id, false)
    }
}
