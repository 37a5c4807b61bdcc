/*
 * Tests what analytics calls leave in two places: the static FirebaseAnalytics.events list of name
 * and parameter bundle, and the log lines under the "AnalyticAdapter" tag. They cover the time
 * spent on each home tab, the EventController helpers, and how CustomBroadcastReceiver turns a
 * chosen share app into a To value. The event list is cleared before each test, and timings come
 * from idling the main looper.
 */
package com.example.android_cmdailynews.events

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.dailynewspage.DailyNewsActivity
import com.example.android_cmdailynews.utils.CustomBroadcastReceiver
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsEventsTest {
    @get:Rule val mock = MockServerRule()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clearEvents() = FirebaseAnalytics.events.clear()

    /**
     * Formats each event as its name plus its sorted parameters, for example "ChangeFontsize
     * Setup=BIG". Locking on the list matches the way other code reads it.
     */
    private fun firebase(): List<String> = synchronized(FirebaseAnalytics.events) {
        FirebaseAnalytics.events.map { (name, params) -> name + params.text() }
    }

    /**
     * The keys are sorted and joined with commas after a leading space. A null bundle gives "", so
     * the name stands alone.
     */
    private fun Bundle?.text() = this?.keySet()?.sorted()?.joinToString(",", " ") { "$it=${getString(it)}" } ?: ""

    private fun adapterLog() = ShadowLog.getLogsForTag("AnalyticAdapter").map { it.msg }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun homeTabSwitchesReachFirebaseAndTimeEachCategory() {
        // The timeline is 1 s on All, 2 s on Money and 3 s on Healthy, then destroy, so the whole
        // home visit adds up to 6 s.
        val controller = Robolectric.buildActivity(DailyNewsActivity::class.java).setup()
        val tabs = controller.get().findViewById<TabLayout>(R.id.daily_news_tab_layout)
        idle(1)
        tabs.getTabAt(1)!!.select()
        idle(2)
        tabs.getTabAt(2)!!.select()
        idle(3)
        controller.pause().stop().destroy()

        assertTrue(firebase().containsAll(listOf("EnterHomePage", "ClickMoneyCategory", "ClickHealthyCategory")))
        // durations in whole seconds: the main looper's clock is what the idling moved on
        val log = adapterLog().map { it.replace(Regex("(\\d+)\\d{3} ms")) { match -> "${match.groupValues[1]} s" } }
        // containsAll checks that these lines are present but not their order.
        assertTrue(log.toString(), log.containsAll(listOf(
            "event ClickMoneyCategory {}", "end LabelAllDurationTime: 1 s", "event LabelMoneyDurationTime {}",
            "end LabelMoneyDurationTime: 2 s", "event LabelHealthyDurationTime {}", "end EnterHomePage: 6 s"
        )))
    }

    @Test
    fun eventsCarryTheirNamesAndParameters() {
        // The helpers are called one after another, and firebase() must list exactly these events
        // in this order, each with its own parameter keys.
        EventController.setViewArticle(app, "Money", "文章")
        EventController.setViewTopArticle(app, "All", "頭條")
        EventController.setChangeTopArticle(app, "Healthy")
        EventController.setChangeFontsize(app, "BIG")
        EventController.setClickShareArticleEvent(app, "分享")
        assertEquals(listOf(
            "ViewArticle From=Money,Title=文章", "ViewTopArticle From=All,Title=頭條", "ChangeTopArticle From=Healthy",
            "ChangeFontsize Setup=BIG", "ClickShareArticle Title=分享"
        ), firebase())
        assertTrue(adapterLog().containsAll(listOf("event ViewArticle {From=Money, Title=文章}", "event ChangeTopArticle {From=Healthy}")))
    }

    @Test
    fun shareResultReceiverFilesTheChosenApp() {
        // The package names on the left are the chosen apps, and the right side is the To value
        // expected for each. A null package sends no chosen component at all.
        val chosen = listOf(
            "com.facebook.katana" to "FB", "jp.naver.line.android" to "Line", "com.google.android.gm" to "Email",
            "com.microsoft.office.outlook" to "Email", "com.example.mail" to "Email", "com.whatsapp" to "其他", null to "其他"
        )
        for ((packageName, _) in chosen) {
            val intent = Intent(app, CustomBroadcastReceiver::class.java)
            packageName?.let { intent.putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName(it, "$it.Share")) }
            // The broadcast is queued, and idling the main looper delivers it before the next one
            // is sent.
            app.sendBroadcast(intent)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Each broadcast adds exactly one event, in sending order, with an empty Title.
        assertEquals(chosen.map { "ShareArticleSuccess Title=,To=${it.second}" }, firebase())
        // The adapter's log line for the Facebook share carries only the To parameter.
        assertTrue(adapterLog().contains("event ShareArticleSuccess {To=FB}"))
    }
}
