/*
 * Runs the whole app under Robolectric against a server process started from
 * stubs/server/StandInServer.java. StandInServerProcess points the server property at that
 * process, and run builds StartLogoActivity and then each activity the previous one starts. show
 * idles the looper, prints the visible texts and writes a PNG of each screen under target/screens.
 * The walk ends at DailyNewsActivity once its list and a picture have loaded, and tearDown stops
 * Koin, ends the process and clears the property.
 */
package com.example.android_cmdailynews

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.android_cmdailynews.dailynewspage.DailyNewsActivity
import com.example.android_cmdailynews.network.ServerSetting
import com.example.android_cmdailynews.startpage.StartLogoActivity
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the stand-in server (stubs/server), opens the app from its
 * launcher activity with the server setting pointing at it, follows the activities it starts until
 * the home screen lists the first tab's notes, and prints and saves (target/screens) each screen.
 * Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppRunner {
    /**
     * This is a field initializer, so the process runs and the property is set before run builds
     * any activity.
     */
    private val server = StandInServerProcess.start()
    private var screen = 0

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    @Test
    fun run() {
        var activity: Activity = Robolectric.buildActivity(StartLogoActivity::class.java).setup().get()
        show(activity)
        // At most three hand-offs are followed; if none of them reaches DailyNewsActivity, the
        // test ends without its assertion.
        repeat(3) {
            // waitFor throws AssertionError if the current activity starts nothing within 10
            // seconds.
            val next = waitFor { shadowOf(activity).nextStartedActivity }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            if (activity is DailyNewsActivity) {
                // Waits until the list holds more than two child views, and below until an image
                // view has a drawable.
                waitFor { activity.findViewById<RecyclerView>(R.id.essay_list_recyclerView)?.takeIf { it.childCount > 2 } }
                waitFor { activity.findViewById<ImageView>(R.id.essay_list_imageView)?.drawable } // pictures come from the server
                show(activity)
                assertTrue(texts(activity.window.decorView).size > 5)
                return
            }
            show(activity)
        }
    }

    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val root = activity.window.decorView
        println("=== ${activity.javaClass.simpleName} ===")
        texts(root).forEach { println("  $it") }
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // gets a 1 by 1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The counter prefix keeps the files in visiting order, for example
        // 1-StartLogoActivity.png.
        val file = File("target/screens/${++screen}-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screenshot: $file)")
    }

    private fun texts(view: View): List<String> = when {
        // A view that is not shown or lies wholly off screen adds nothing, and neither do its
        // children.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/** Runs stubs/server/StandInServer.java and points the app's server setting at it. */
class StandInServerProcess private constructor(private val process: Process) {
    fun stop() {
        process.destroy()
        // With the property cleared, later requests go back to their own hosts.
        System.clearProperty(ServerSetting.PROPERTY)
    }

    companion object {
        fun start(): StandInServerProcess {
            val java = File(System.getProperty("java.home"), "bin/java").path
            val process = ProcessBuilder(java, "stubs/server/StandInServer.java", "0")
                .redirectError(File("target/stand-in-server.log")).start()
            // Blocks until the process prints its first line to stdout, then takes the text after
            // "listening on " as the server address.
            val line = process.inputStream.bufferedReader().readLine()
            System.setProperty(ServerSetting.PROPERTY, line.substringAfter("listening on ").trim())
            return StandInServerProcess(process)
        }
    }
}
