/*
 * Robolectric tests of the four notification workers enqueued through the worker factory. Each
 * worker calls its own path on the mock server and succeeds on a success body; with failing
 * replies it is retried twice and then fails. WorkManagerRule finds each request's id, waits for
 * it to settle and skips the backoff between attempts. The member-token worker must also fail
 * without any request when its guid or auth token is empty.
 */
package com.example.android_cmdailynews.notify

import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.FAILED
import androidx.work.WorkInfo.State.SUCCEEDED
import com.example.android_cmdailynews.MockServerRule
import com.privovio.notify_library.worker.AddArriveCountWorker
import com.privovio.notify_library.worker.AddClickCountWorker
import com.privovio.notify_library.worker.AddGuestTokenWorker
import com.privovio.notify_library.worker.AddMemberTokenWorker
import com.privovio.notify_library.worker.PushNotificationLogWorkerFactory as Factory
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotifyWorkersTest {
    @get:Rule val mock = MockServerRule()
    @get:Rule val work = WorkManagerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun eachWorkerSucceedsOrRetriesOnceThenFails() {
        val workers = listOf(
            Triple(AddArriveCountWorker::class.java, "arrivecount") { Factory.enqueueArriveCount(app, 1, 34, 1, 0, "t", "c") },
            Triple(AddClickCountWorker::class.java, "clickcount") { Factory.enqueueClickedCount(app, 1, 34, 0, 4, "t", "c") },
            Triple(AddGuestTokenWorker::class.java, "guesttoken") { Factory.enqueueGuestToken(app, 34) },
            Triple(AddMemberTokenWorker::class.java, "membertoken") { Factory.enqueueMemberToken(app, 34, "g", "a") },
        )
        for ((worker, path, enqueue) in workers) {
            mock.server.enqueue(MockResponse().setBody("""{"IsSuccess":true}"""))
            // One success reply, so the work ends SUCCEEDED after its first attempt.
            assertEquals(worker.simpleName, SUCCEEDED, work.settle(work.enqueued(worker, enqueue)).state)

            // An HTTP 500 and then an error body make the first two attempts fail and be retried.
            mock.server.enqueue(MockResponse().setResponseCode(500))
            mock.server.enqueue(MockResponse().setBody("""{"Error":{"Code":400,"Message":"bad"}}"""))
            val id = work.enqueued(worker, enqueue)
            // settle returns once the work is back in ENQUEUED after this many attempts, and rerun
            // starts the next attempt without waiting out the backoff.
            assertEquals(worker.simpleName, ENQUEUED, work.settle(id, 1).state)
            work.rerun(id)
            assertEquals(worker.simpleName, ENQUEUED, work.settle(id, 2).state)
            work.rerun(id)
            // The third attempt ends FAILED instead of being retried.
            assertEquals(worker.simpleName, FAILED, work.settle(id, 3).state)
            repeat(3) { assertEquals("/notification/$path", mock.server.takeRequest(1, TimeUnit.SECONDS)?.path) }
        }
        // Four workers, each with one success and three failed attempts, give 12 requests.
        assertEquals(12, mock.server.requestCount)
    }

    @Test
    fun memberTokenWithoutGuidOrAuthTokenFailsWithoutCallingTheServer() {
        // An empty guid alone, or an empty auth token alone, is enough to fail.
        for ((guid, authToken) in listOf("" to "a", "g" to "")) {
            val id = work.enqueued(AddMemberTokenWorker::class.java) { Factory.enqueueMemberToken(app, 34, guid, authToken) }
            assertEquals(FAILED, work.settle(id).state)
        }
        // Neither case reached the server.
        assertEquals(0, mock.server.requestCount)
    }
}
