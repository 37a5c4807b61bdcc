package com.example.android_cmdailynews

import android.os.Looper
import com.example.android_cmdailynews.network.ServerSetting
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/**
 * A MockWebServer that the app's server setting points at; stops Koin after each test. Pictures,
 * which Glide fetches through the setting too, are not found and leave queued responses to the calls.
 */
class MockServerRule : ExternalResource() {
    val server = MockWebServer()
    private val RecordedRequest.isPicture get() = method == "GET" && Regex("\\.(jpe?g|png|gif)$").containsMatchIn(path!!)

    /** The next request that is not a picture. */
    fun takeCall(): RecordedRequest = generateSequence { server.takeRequest(10, TimeUnit.SECONDS) }.first { !it.isPicture }

    override fun before() {
        server.dispatcher = object : QueueDispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.isPicture) MockResponse().setResponseCode(404) else super.dispatch(request)
        }
        server.start()
        System.setProperty(ServerSetting.PROPERTY, server.url("/").toString().trimEnd('/'))
    }

    override fun after() {
        System.clearProperty(ServerSetting.PROPERTY)
        server.shutdown()
        stopKoin()
    }
}

/** Runs the main looper until [get] gives a value (network callbacks come from other threads). */
fun <T> waitFor(seconds: Int = 10, get: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        get()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("nothing came within $seconds s")
}
