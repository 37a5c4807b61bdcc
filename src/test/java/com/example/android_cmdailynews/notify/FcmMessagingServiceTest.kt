/*
 * Robolectric tests of FcmMessagingService. Push messages become notifications whose content
 * intents open the start page or the web page. Messages with a serial number also enqueue an
 * arrival report, and new tokens enqueue a guest or member token registration depending on the
 * stored login. Report requests are checked on the mock server once WorkManagerRule has let the
 * work settle, and their token is the instance-id token, never the one in the message.
 */
package com.example.android_cmdailynews.notify

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.contentpage.articlepage.WebViewActivity
import com.example.android_cmdailynews.startpage.StartLogoActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.privovio.notify_library.worker.AddArriveCountWorker
import com.privovio.notify_library.worker.AddGuestTokenWorker
import com.privovio.notify_library.worker.AddMemberTokenWorker
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

@RunWith(RobolectricTestRunner::class)
class FcmMessagingServiceTest {
    @get:Rule val mock = MockServerRule()
    @get:Rule val work = WorkManagerRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The success reply a worker's call receives; the tests enqueue it once per request they
     * expect.
     */
    private val ok = MockResponse().setBody("""{"IsSuccess":true}""")
    /**
     * The instance-id token, which the reports carry instead of any token given in the delivered
     * intent.
     */
    private val token get() = FirebaseInstanceId.getInstance().instanceId.result!!.token

    /** Delivers an intent with [extras] to the service as the messaging service would; the latest notification. */
    private fun deliver(vararg extras: Pair<String, String>, action: String? = null): Notification? {
        val intent = Intent(app, FcmMessagingService::class.java).setAction(action)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // create() and startCommand run the service, and idling the main looper lets it post the
        // notification before it is read.
        Robolectric.buildService(FcmMessagingService::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // Returns null when nothing was posted, which the callers' !! turns into a failure.
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.lastOrNull()
    }

    /**
     * The intent the notification's PendingIntent was built from.
     */
    private val Notification.target: Intent get() = shadowOf(contentIntent).savedIntent

    /**
     * Waits up to ten seconds for the next request and fails through !! if none arrives.
     */
    private fun request(): RecordedRequest = mock.server.takeRequest(10, TimeUnit.SECONDS)!!

    @Test
    fun messageShowsNotificationOpeningItsTargetAndReportsArrival() {
        mock.server.enqueue(ok)
        // targetType and parameter are copied to the start-page intent. sn, title and msg go only
        // into the arrival report, and the gcm.notification keys give the shown title and text.
        val notification = deliver(
            "sn" to "7", "targetType" to "1", "parameter" to """{"noteId":123}""", "title" to "T", "msg" to "M",
            "gcm.notification.title" to "新文章", "gcm.notification.body" to "內容"
        )!!
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("channel"))
        assertEquals("channel", notification.channelId)
        assertEquals("新文章", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("內容", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(StartLogoActivity::class.java.name, notification.target.component?.className)
        assertEquals("1", notification.target.getStringExtra("targetType"))
        assertEquals("""{"noteId":123}""", notification.target.getStringExtra("parameter"))

        // Exactly one arrival report is enqueued, and it must finish before its request is read.
        val id = work.ids(AddArriveCountWorker::class.java).single()
        assertEquals(WorkInfo.State.SUCCEEDED, work.settle(id).state)
        val request = request()
        assertEquals("/notification/arrivecount", request.path)
        assertEquals(
            """{"AppId":34,"Sn":7,"Token":"$token","TargetType":1,"CommonTargetType":0,"Title":"T","Content":"M","Platform":2}""",
            request.body.readUtf8()
        )
    }

    @Test
    fun eachMessageTypeOpensItsTargetAndNoSerialNumberReportsNothing() {
        // commonTargetType 4 with a webUrl opens WebViewActivity directly, marked as coming from a
        // notification.
        val web = deliver("commonTargetType" to "4", "commonParameter" to """{"webUrl":"https://example.com/a"}""")!!.target
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://example.com/a", web.getStringExtra("URL"))
        assertTrue(web.getBooleanExtra("isFromNotify", false))

        // A message with only a notification title opens the start page with no target extras.
        val plain = deliver("gcm.notification.title" to "公告")!!.target
        assertEquals(StartLogoActivity::class.java.name, plain.component?.className)
        assertNull(plain.getStringExtra("targetType"))

        // commonTargetType 3 also shows a dialog, yet still targets the start page.
        val announcement = deliver("commonTargetType" to "3")!!.target // no commonParameter
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(StartLogoActivity::class.java.name, announcement.component?.className)
        assertEquals(StartLogoActivity::class.java.name, deliver("targetType" to "2")!!.target.component?.className)

        // None of these messages had sn, so no arrival work was enqueued.
        assertEquals(emptyList<Any>(), work.ids(AddArriveCountWorker::class.java))
    }

    @Test
    fun newTokenRegistersGuestWithoutLoginAndMemberWithIt() {
        repeat(2) { mock.server.enqueue(ok) }
        // With no stored login, a new token enqueues guest-token work only.
        deliver(FirebaseMessagingService.EXTRA_TOKEN to "new", action = FirebaseMessagingService.ACTION_NEW_TOKEN)
        work.settle(work.ids(AddGuestTokenWorker::class.java).single())
        val guest = request()
        assertEquals("/notification/guesttoken", guest.path)
        assertEquals("""{"AppId":34,"Token":"$token","Platform":2}""", guest.body.readUtf8())

        // Writing the login library's preferences directly makes the next token a member's. The
        // auth token becomes the Bearer header and the guid goes into the body.
        app.getSharedPreferences("login_library", 0).edit()
            .putString("member_guid", "g-1").putString("auth_token", "a-1").commit()
        deliver(FirebaseMessagingService.EXTRA_TOKEN to "new", action = FirebaseMessagingService.ACTION_NEW_TOKEN)
        work.settle(work.ids(AddMemberTokenWorker::class.java).single())
        val member = request()
        assertEquals("/notification/membertoken", member.path)
        assertEquals("Bearer a-1", member.getHeader("Authorization"))
        assertEquals("""{"AppId":34,"Guid":"g-1","Token":"$token","Platform":2}""", member.body.readUtf8())

        // A blank token enqueues nothing, so each worker still has exactly one request.
        deliver(FirebaseMessagingService.EXTRA_TOKEN to " ", action = FirebaseMessagingService.ACTION_NEW_TOKEN)
        assertEquals(listOf(1, 1), listOf(AddGuestTokenWorker::class.java, AddMemberTokenWorker::class.java).map { work.ids(it).size })
    }
}
