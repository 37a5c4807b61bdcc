/*
 * Robolectric tests of where the splash screen sends the user for each kind of launch intent: a
 * notification target, a dynamic link carried in the intent's data, and common targets that open a
 * web page or an announcement. setUp serves an underReview config, so the splash goes on at once
 * and route can wait for the first activity it starts. The announcement case also checks the click
 * count the app posts through WorkManager.
 */
package com.example.android_cmdailynews.utils

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.contentpage.ContentActivity
import com.example.android_cmdailynews.contentpage.articlepage.WebViewActivity
import com.example.android_cmdailynews.dailynewspage.DailyNewsActivity
import com.example.android_cmdailynews.dataclass.ContentActivityInfo
import com.example.android_cmdailynews.notify.WorkManagerRule
import com.example.android_cmdailynews.startpage.click
import com.example.android_cmdailynews.startpage.dialog
import com.example.android_cmdailynews.startpage.resetRemoteConfig
import com.example.android_cmdailynews.startpage.serveSplash
import com.example.android_cmdailynews.startpage.startSplash
import com.example.android_cmdailynews.startpage.until
import com.example.android_cmdailynews.waitFor
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DynamicLinkRoutingTest {
    @get:Rule
    val rule = MockServerRule()

    @get:Rule
    val workManagerRule = WorkManagerRule() // forgets the app's WorkManager after each test

    @Before
    fun setUp() {
        // underReview skips the logo delay and the status dialogs, so the only launch is the
        // routing target.
        serveSplash(rule.server, mapOf("appStatus" to "underReview"))
    }

    @After
    fun tearDown() {
        CustomConfig.instance.isUnderReview = false
        resetRemoteConfig()
    }

    /** Opens the splash with [intent] and gives the intent it goes on with. */
    private fun route(intent: Intent): Intent {
        val activity = startSplash(intent)
        // until steps the main looper while the config fetch runs off it. The returned intent is
        // taken off the shadow's list.
        return until { shadowOf(activity).nextStartedActivity }
    }

    private fun Intent.noteId() = extras!!.getParcelable<ContentActivityInfo>("bundle")!!.nid

    /**
     * Uri.encode keeps the deep link's own ?nid=7 from splitting the outer query. This lets the
     * dynamic links stub read the whole link back from the link parameter.
     */
    private fun link(deepLink: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://notes.dailynews.example/?link=" + Uri.encode(deepLink)))

    @Test
    fun notificationWithNoteIdOpensTheArticle() {
        // targetType "1" with a noteId in the JSON parameter opens the article, with the id
        // arriving as a Long.
        val next = route(Intent().putExtra("targetType", "1").putExtra("parameter", """{"noteId":5}"""))
        assertEquals(ContentActivity::class.java.name, next.component!!.className)
        assertEquals(5L, next.noteId())
    }

    @Test
    fun dynamicLinksOpenArticleWebPageOrHome() {
        val article = route(link("https://www.dailynews.example/notes/note-detail.aspx?nid=7"))
        assertEquals(ContentActivity::class.java.name, article.component!!.className)
        assertEquals(7L, article.noteId())

        val web = route(link("https://www.dailynews.example/event"))
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.dailynews.example/event", web.getStringExtra("URL"))

        // A link off the news site, here a Play store page, falls back to the home screen.
        val store = route(link("https://play.google.com/store/apps/details?id=com.example.dailynews"))
        assertEquals(DailyNewsActivity::class.java.name, store.component!!.className)
    }

    @Test
    fun commonTargetsOpenWebPageOrAnnouncementAndCountTheClick() {
        val web = route(Intent().putExtra("commonTargetType", "4").putExtra("commonParameter", """{"webUrl":"https://www.dailynews.example/a"}"""))
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.dailynews.example/a", web.getStringExtra("URL"))

        val activity = startSplash(Intent().putExtra("commonTargetType", "3").putExtra("sn", "9")
            .putExtra("commonParameter", """{"announcement":"系統公告"}"""))
        val dialog = dialog()
        assertEquals("系統公告", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Nothing starts until the announcement dialog's button is clicked.
        assertNull(shadowOf(activity).nextStartedActivity)
        dialog.click()
        assertEquals(DailyNewsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // through the WorkManager that the app initialises itself
        val count = waitFor { rule.server.takeRequest(10, TimeUnit.MILLISECONDS)?.takeIf { it.path == "/notification/clickcount" } }
        // The sn extra, given as the string "9", must reach the body as the number 9.
        assertTrue(count.body.readUtf8().contains("\"Sn\":9,"))
    }
}
