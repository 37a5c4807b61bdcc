package com.example.android_cmdailynews

import android.os.Looper
import com.example.android_cmdailynews.network.ServerSetting
import java.time.Duration
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/** A MockWebServer that the app's server setting points at; stops Koin after each test. */
class MockServerRule : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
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
