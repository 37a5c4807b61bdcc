// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): values from the app's defaults XML, overridden by GET <server>/remoteconfig when ServerSetting.serverUrl is set.
package com.google.firebase.remoteconfig

import com.example.android_cmdailynews.network.ServerSetting
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class FirebaseRemoteConfig private constructor() {

    private val defaults = ConcurrentHashMap<String, String>()
    private val fetched = ConcurrentHashMap<String, String>()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        // The settings are kept but never read. Unlike the real client, fetches here ignore the
        // minimum fetch interval and the timeouts these settings carry.
        this.settings = settings
        return Tasks.forResult<Void>(null)
    }

    /** 讀取 res/xml 的 <entry><key/><value/></entry> 作為預設值 */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = Firebase.applicationContext.resources.getXml(resourceId)
        val map = HashMap<String, String>()
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text
                    "value" -> value = parser.text
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry" && key != null) {
                        map[key] = value ?: ""
                        key = null
                        value = null
                    }
                    tag = null
                }
            }
        }
        parser.close()
        defaults.clear()
        defaults.putAll(map)
        return Tasks.forResult<Void>(null)
    }

    /**
     * Without a server setting only the defaults stay active and the task gives false. With one,
     * the JSON object of string values from <server>/remoteconfig replaces the fetched values on
     * a background thread and the task gives true; a failed fetch fails the task.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val server = ServerSetting.serverUrl
        if (server == null) {
            fetched.clear()
            return Tasks.forResult(false)
        }
        val source = TaskCompletionSource<Boolean>()
        // Every call goes to the server. The real client reuses a cached fetch until the minimum
        // fetch interval has passed.
        thread(name = "RemoteConfigFetch") {
            try {
                val request = Request.Builder().url("${server.trimEnd('/')}/remoteconfig").build()
                val body = client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("remoteconfig HTTP ${response.code}")
                    response.body!!.string()
                }
                val json = JSONObject(body)
                val values = json.keys().asSequence().associateWith { json.getString(it) }
                fetched.clear()
                fetched.putAll(values)
                source.setResult(true)
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return source.task
    }

    fun getString(key: String): String = fetched[key] ?: defaults[key] ?: ""

    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

    companion object {
        private val client = OkHttpClient()
        private val sharedInstance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = sharedInstance
    }
}
