/*
 * Robolectric tests of the splash screen against a MockWebServer that answers the remote config
 * fetch and the LoginCheck call, plus helpers that DynamicLinkRoutingTest also imports. Each test
 * installs a dispatcher with serveSplash, starts StartLogoActivity and steps the main looper.
 * until and dialog wait for network work without moving the looper clock, while idleFor moves it
 * so timed navigation fires. tearDown resets the review flag and the remote config values that
 * outlive a test.
 */
package com.example.android_cmdailynews.startpage

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.dailynewspage.DailyNewsActivity
import com.example.android_cmdailynews.network.ServerSetting
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Serves [config] at /remoteconfig; gives the aaid of each adddeviceidentification (failing [failAaid]). */
internal fun serveSplash(server: MockWebServer, config: Map<String, String>, failAaid: String? = null): LinkedBlockingQueue<String> {
    val aaids = LinkedBlockingQueue<String>()
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = when {
            request.path == "/remoteconfig" -> MockResponse().setBody(JSONObject(config).toString())
            // Any path containing LoginCheck is handled here. The id is the body text after the
            // first "aaid=", or the whole body if that marker is absent.
            request.path!!.contains("LoginCheck") -> {
                val aaid = request.body.readUtf8().substringAfter("aaid=")
                // Dropping the connection makes the app's call fail for the refused id. That id is
                // never queued, so the queue holds only ids the server accepted.
                if (aaid == failAaid) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                else MockResponse().setBody("{}").also { aaids.add(aaid) }
            }
            else -> MockResponse().setResponseCode(404)
        }
    }
    return aaids
}

internal fun startSplash(intent: Intent = Intent()): Activity =
    Robolectric.buildActivity(StartLogoActivity::class.java, intent).setup().get()

/** Runs the main looper, without moving its clock, until [get] gives a value. */
internal fun <T> until(get: () -> T?): T {
    // 500 rounds with a 20 ms sleep each give background threads about 10 seconds before the
    // assertion error.
    repeat(500) {
        // idle() runs only tasks already due, so delayed navigation stays pending until a test
        // calls idleFor.
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("nothing came")
}

internal fun dialog() = until { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }

internal fun AlertDialog.click() {
    getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * nextStartedActivity removes the intent from the shadow's list, so each launch is seen only once.
 */
internal fun Activity.started(): String? = shadowOf(this).nextStartedActivity?.component?.className

/** Clears the fetched remote config values the singleton keeps between tests. */
internal fun resetRemoteConfig() {
    // The property is cleared first because the remote config stub reads ServerSetting.serverUrl
    // when fetchAndActivate is called. When that is null it empties the fetched values at once;
    // otherwise it refetches on a background thread.
    System.clearProperty(ServerSetting.PROPERTY)
    FirebaseRemoteConfig.getInstance().fetchAndActivate()
}

@RunWith(RobolectricTestRunner::class)
class StartLogoTest {
    @get:Rule
    val rule = MockServerRule()
    private val home = DailyNewsActivity::class.java.name
    private val prefs get() = SharePreferenceController.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        CustomConfig.instance.isUnderReview = false
        resetRemoteConfig()
    }

    @Test
    fun canUseSendsStoredIdAndOpensHomeAfterTheLogo() {
        prefs.androidAdvertisingId = "stored-id"
        val aaids = serveSplash(rule.server, mapOf("appStatus" to "canUse", "announcement" to ""))
        val activity = startSplash()
        assertEquals("stored-id", until { aaids.poll() })
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing has opened yet: until never advances the looper clock, so the timed move home is
        // still pending.
        assertNull(activity.started())
        // Advancing 1500 ms fires it, so home opens within 1.5 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(home, activity.started())
        assertFalse(CustomConfig.instance.isUnderReview)
    }

    @Test
    fun announcementIsShownBeforeGoingOn() {
        serveSplash(rule.server, mapOf("appStatus" to "canUse", "announcement" to "今日公告"))
        val activity = startSplash()
        val dialog = dialog()
        assertEquals("今日公告", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Two seconds of looper time start nothing while the dialog is open; going on waits for
        // the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(activity.started())
        dialog.click()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(home, activity.started())
    }

    @Test
    fun underReviewIsFlaggedAndGoesOnAtOnce() {
        for (config in listOf(mapOf("appStatus" to "underReview"), mapOf("appStatus" to "canUse", "underReviewVersion" to "21"))) {
            CustomConfig.instance.isUnderReview = false
            serveSplash(rule.server, config)
            val activity = startSplash()
            // until never moves the clock, so reaching home here shows this path skips the 1500 ms
            // delay. The config string labels whichever case fails.
            assertEquals(config.toString(), home, until { activity.started() })
            assertTrue(CustomConfig.instance.isUnderReview)
        }
    }

    @Test
    fun needUpdateDialogOpensTheStore() {
        for (config in listOf(mapOf("appStatus" to "needUpdate"), mapOf("appStatus" to "canUse", "minVersion" to "22"))) {
            // Adding the pair puts the announcement into each config, and it becomes the dialog
            // message.
            serveSplash(rule.server, config + ("announcement" to "請更新"))
            val activity = startSplash()
            val dialog = dialog()
            assertEquals("請更新", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            dialog.click()
            // The click sends ACTION_VIEW to the Play store page and finishes the splash instead
            // of going home.
            val store = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertTrue(store.dataString!!.startsWith("https://play.google.com/store/apps/details?id="))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun maintainDialogCloses() {
        serveSplash(rule.server, mapOf("appStatus" to "maintain", "announcement" to "維護中"))
        val activity = startSplash()
        val dialog = dialog()
        assertEquals("維護中", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.click()
        assertTrue(activity.isFinishing)
        assertNull(activity.started())
    }

    @Test
    fun missingOrRefusedIdIsReplacedStoredAndSent() {
        for (stored in listOf(null, "refused-id")) {
            stored?.let { prefs.androidAdvertisingId = it }
            val aaids = serveSplash(rule.server, mapOf("appStatus" to "underReview"), failAaid = "refused-id")
            startSplash()
            // For refused-id the failed send is never queued, so the polled value is the
            // replacement id.
            val sent = until { aaids.poll() }
            // The id must be 36 lowercase hex digits and dashes, the shape of UUID.toString(). The
            // sent id doubles as the failure message.
            assertTrue(sent, sent.matches(Regex("[0-9a-f-]{36}")))
            assertEquals(sent, prefs.androidAdvertisingId)
        }
    }
}
