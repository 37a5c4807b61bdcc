/*
 * Robolectric tests for the essay list pages inside DailyNewsActivity, served by NotesDispatcher.
 * They cover paid-note filtering, date formats, the RSS and page-based banners, opening articles,
 * the paging cursor, refresh failures, offline retry and banner timers. The screen is built only
 * by start(), so a test can set dispatcher flags or network state before creation and can rebuild
 * the screen partway through. The helpers read the presenter's essayList model alongside the
 * laid-out rows and banner pages, and they trigger pull-to-refresh by calling the layout's
 * listener directly. tearDown destroys the screen unless the test already has.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.dailynewspage.DailyNewsActivity
import com.example.android_cmdailynews.dailynewspage.NotesDispatcher
import com.example.android_cmdailynews.dataclass.ContentActivityInfo
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.waitFor
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class EssayListTest {
    @get:Rule val rule = MockServerRule()
    private val notes = NotesDispatcher()
    /**
     * This is assigned only in start(), and tearDown reads activity, so every test must call
     * start() first.
     */
    private lateinit var controller: ActivityController<DailyNewsActivity>
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        rule.server.dispatcher = notes
        CustomConfig.instance.displayWidth = 360 // StartLogoActivity sets it on a device
    }

    @After
    fun tearDown() {
        // The isDestroyed check is needed because some tests destroy the screen themselves before
        // the test ends.
        if (!activity.isDestroyed) controller.pause().stop().destroy() // detaches the views the banner timers still post to
        CustomConfig.instance.displayWidth = 0
    }

    private fun start() {
        controller = Robolectric.buildActivity(DailyNewsActivity::class.java).setup()
    }

    /**
     * The fragment manager's list index stands for the tab number only while no other fragment,
     * such as an image loader's, has been added to it.
     */
    private fun fragment(tab: Int) = activity.supportFragmentManager.fragments[tab] as EssayListFragment
    private fun list(tab: Int) = fragment(tab).requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView)
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * After more than two rows appear, a further 600 ms of looper time lets the pending layout and
     * banner posts settle before anything is asserted.
     */
    private fun loaded(tab: Int) = waitFor { list(tab).takeIf { it.childCount > 2 } }.also { idle(600) }
    /**
     * The IDs come from the model, not the rows, so notes that are not laid out are counted too.
     */
    private fun ids(tab: Int) = fragment(tab).essayListPresenter!!.essayListModel.essayList.map { it.noteId }
    /**
     * mapNotNull skips rows that have no title view, such as the banner row and the footer row.
     */
    private fun rowTitles(rv: RecyclerView) = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.essay_title_textView)?.text?.toString() }
    private fun banner(rv: RecyclerView) = rv.findViewHolderForAdapterPosition(0)!!.itemView
    /**
     * The first child of a ViewPager2 is its inner RecyclerView. Each page is moved to without
     * animation and then idled, so that its holder is bound before its text is read.
     */
    private fun bannerTitles(rv: RecyclerView): List<String> {
        val pager = banner(rv).findViewById<ViewPager2>(R.id.banner_essay_viewPager2)
        val pages = pager.getChildAt(0) as RecyclerView
        return (0 until pages.adapter!!.itemCount).map { i ->
            pager.setCurrentItem(i, false)
            idle()
            pages.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.banner_essay_text_view).text.toString()
        }
    }
    private fun refresh(tab: Int) {
        val layout = fragment(tab).requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
    private fun getNotes() = notes.requests.filter { "chipkapi" in it }
    private fun title(rv: RecyclerView, position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.essay_title_textView).text.toString()
    /**
     * Each call pops one started intent, so a second call with no new start returns null, and null
     * means nothing was opened.
     */
    private fun startedInfo() = shadowOf(activity).nextStartedActivity?.extras?.getParcelable<ContentActivityInfo>("bundle")
    private fun dots(rv: RecyclerView) = banner(rv).findViewById<TabLayout>(R.id.dot_tabLayout).tabCount
    /**
     * java.util.Timer names its threads "Timer-" followed by a number, so this counts the live
     * timers in the JVM.
     */
    private fun timers() = Thread.getAllStackTraces().keys.count { it.isAlive && it.name.startsWith("Timer-") }

    /** The row count that the adapter's notifications add up to, which RecyclerView relies on. */
    private fun notifiedCount(rv: RecyclerView): () -> Int {
        val adapter = rv.adapter!!
        var count = adapter.itemCount
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { count = adapter.itemCount }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { count += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { count -= itemCount }
        })
        return { count }
    }

    @Test
    fun allTabListsFreeNotesWithDatesUnderTheRssBannerAndOpensArticles() {
        start()
        val rv = loaded(0)
        // The first page is IDs 1000 down to 981. 994 and 987 are multiples of 7, so they are paid
        // and dropped, which leaves 18 IDs.
        val free = (1000 downTo 981).filter { it % 7 != 0 }
        assertEquals(free, ids(0))
        // Position 0 is the banner and position 1 is note 1000, so position 2 is note 999, the one
        // clicked below.
        val row = rv.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals(listOf("T1000", "T999", "T998"), rowTitles(rv).take(3))
        // Only the first note has the current time, and it shows as MM/dd. Note 999 is dated
        // 1700000000 − 3600 seconds and shows as yy/MM/dd.
        assertEquals(SimpleDateFormat("MM/dd").format(Date()), rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.date_textView).text)
        assertEquals(SimpleDateFormat("yy/MM/dd").format(Date((1700000000L - 3600) * 1000)), row.findViewById<TextView>(R.id.date_textView).text)
        val banner = bannerTitles(rv)
        // The RSS feed gives two items. Their order in the banner is not fixed here, so the titles
        // are compared as a set, with one dot per page.
        assertEquals(setOf("R1", "R2"), banner.toSet())
        assertEquals(2, banner(rv).findViewById<TabLayout>(R.id.dot_tabLayout).tabCount)
        // pictures come through the server setting
        waitFor { notes.requests.takeIf { r -> "/cmstatic/notes/1000_200.jpg " in r && "/cmstatic/notes/900.jpg " in r } }

        // The click opens note 999 and passes all 18 free IDs as nidList.
        row.performClick()
        assertEquals(999L to free.map { it.toLong() }, startedInfo()!!.let { it.nid to it.nidList })
        row.performClick()
        assertNull(startedInfo()) // once per second at most
        // Once a full second of looper time has passed, the same row opens the article again.
        idle(1000)
        row.performClick()
        assertEquals(999L, startedInfo()!!.nid)

        // A banner page on the All tab opens the RSS notes and leaves the home screen; a held press is no tap
        val page = (banner(rv).findViewById<ViewPager2>(R.id.banner_essay_viewPager2).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!
        // Both events carry zero timestamps. The only thing that separates the held press from the
        // tap is the 1000 ms of looper time idled between DOWN and UP.
        fun touch(action: Int) = page.itemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        touch(MotionEvent.ACTION_DOWN)
        idle(1000)
        touch(MotionEvent.ACTION_UP)
        assertNull(startedInfo())
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        // Page 1 shows whichever RSS title was bound there, and it opens that item's guid. nidList
        // keeps the feed's order, 900 then 901.
        assertEquals((if (banner[1] == "R1") 900L else 901L) to listOf(900L, 901L), startedInfo()!!.let { it.nid to it.nidList })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun blogIdLoadsByGetNotesTagsByGetNotesByTagsAndOtherTabsTakeTheirBannerFromThePage() {
        start()
        val rv = loaded(1)
        // The first request's cursor is Long.MAX_VALUE, which NotesDispatcher caps at the
        // 1000..981 page.
        assertTrue(getNotes().single().endsWith("action=GetNotes&noteid=${Long.MAX_VALUE}&fetchsize=20&fetchday=365&blogid=22814&hasPayNotes=false"))
        val byTags = notes.requests.filter { "GetNotesByTags" in it }
        // The three tag pages load concurrently, so the tag lists are sorted. Each first page
        // sends BaseNoteId 0, which the dispatcher also turns into IDs 1000..981.
        assertEquals(listOf("[101]", "[102]", "[103]"), notes.tagIds().sorted())
        assertTrue(byTags.all { "\"BaseNoteId\":0," in it })
        val free = (1000 downTo 981).filter { it % 7 != 0 }
        assertEquals(free, ids(1)) // paid notes dropped here too
        // times in ms: the first note is today's
        assertEquals(SimpleDateFormat("MM/dd").format(Date()), rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.date_textView).text)
        val banner = bannerTitles(rv)
        // Here the banner takes five distinct titles, all from the page's free notes, instead of
        // the RSS items.
        assertEquals(5, banner.toSet().size)
        assertTrue(free.map { "T$it" }.containsAll(banner))
        waitFor { notes.requests.takeIf { "/cmstatic/notes/${banner[0].drop(1)}.jpg " in it } } // at full size

        notes.empty = true // empty next pages keep the one footer row
        repeat(3) { // a page is asked for again only once the last one has been handled
            // The loop sends scroll-to-top then smooth-scroll-to-bottom until the count of [101]
            // requests goes up. A further request comes only after the previous empty page has
            // been handled.
            val sent = notes.requests.count { "[101]" in it }
            waitFor<Any> {
                rv.scrollToPosition(0)
                idle()
                rv.smoothScrollToPosition(rv.adapter!!.itemCount - 1)
                idle(1000)
                notes.requests.takeIf { r -> r.count { "[101]" in it } > sent }
            }
        }
        // The item count is every note plus two: the banner row and the single footer row.
        assertEquals(ids(1).size + 2, rv.adapter!!.itemCount)
    }

    @Test
    fun pagingLoadsBelowTheLastNoteAndAFailureRollsTheCursorBack() {
        start()
        val rv = loaded(0)
        // The observer is attached before the refresh, so every later notification is counted.
        val notified = notifiedCount(rv)
        val first = fragment(0).essayListPresenter!!.essayListModel.essayList.first()
        refresh(0) // pull to refresh reloads the first page
        waitFor { getNotes().takeIf { it.size == 2 } }
        // A refresh resets the cursor, so the second GetNotes request starts again from
        // Long.MAX_VALUE.
        assertTrue("noteid=${Long.MAX_VALUE}&" in getNotes()[1])
        // An identity check is used because the reloaded page has equal contents, and only a new
        // first object shows that the list was replaced.
        waitFor { fragment(0).essayListPresenter!!.essayListModel.essayList.firstOrNull()?.takeIf { it !== first } } // reloaded
        idle(600)

        rv.smoothScrollToPosition(rv.adapter!!.itemCount - 1)
        waitFor { getNotes().takeIf { it.size == 3 } }
        // The next cursor is the last loaded ID, 981. The dispatcher then serves 980..961, in
        // which 980, 973 and 966 are paid.
        assertTrue("noteid=981&" in getNotes()[2])
        waitFor { ids(0).takeIf { it.size > 18 } }
        idle(600)
        // Positions 1 to 18 are the 18 free notes of the first page, so position 18 is note 981.
        assertEquals("T981", title(rv, 18)) // the first page's last note
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        idle()
        // every loaded note is a row with its date, then the one footer row
        val last = rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 2)!!.itemView
        // Note 961 is i = 19 on the second page, so it is dated 1700000000 − 19 × 3600 seconds.
        assertEquals("T961", last.findViewById<TextView>(R.id.essay_title_textView).text)
        assertEquals(SimpleDateFormat("yy/MM/dd").format(Date((1700000000L - 19 * 3600) * 1000)), last.findViewById<TextView>(R.id.date_textView).text)
        assertEquals(ids(0).size + 2, rv.adapter!!.itemCount)
        // This checks that the adapter reported every change it made, which RecyclerView needs for
        // safe layout.
        assertEquals(rv.adapter!!.itemCount, notified())

        notes.fail = true
        refresh(0)
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == "網路連線異常，請稍後再嘗試" } }
        notes.fail = false
        // After the failed refresh, the cursor should still be the last loaded ID, 961, not the
        // Long.MAX_VALUE of the failed first page.
        val sent = getNotes().size
        rv.scrollToPosition(0)
        idle()
        rv.smoothScrollToPosition(rv.adapter!!.itemCount - 1)
        waitFor { getNotes().takeIf { it.size > sent } }
        assertTrue(getNotes().last(), "noteid=961&" in getNotes().last()) // not the failed first page's cursor
    }

    @Test
    fun skeletonShowsUntilTheFirstPageAndRetryOnceOnlineHidesTheNoNetworkViewAndLoads() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Turning the network off installs capabilities with no transport. Turning it on adds a
        // Wi-Fi transport to the active network.
        fun network(on: Boolean) = shadowOf(manager).setNetworkCapabilities(manager.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { if (on) shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        network(false)
        notes.fail = true
        start()
        waitFor { ShadowToast.getTextOfLatestToast() } // the first page failed
        val swipe = fragment(0).requireView().findViewById<View>(R.id.swipeRefreshLayout)
        // Before any page has loaded, the refresh layout stays invisible and the retry button
        // shows in its place.
        assertEquals(View.INVISIBLE, swipe.visibility)
        val retry = fragment(0).requireView().findViewById<View>(R.id.retry_button)
        assertTrue(retry.isShown)
        retry.performClick()
        // A retry while still offline leaves the retry button in place.
        assertTrue(retry.isShown)
        network(true)
        notes.fail = false
        retry.performClick()
        assertFalse(retry.isShown)
        // Once online, retry hides its button at once, but the list stays invisible until the page
        // arrives.
        assertEquals(View.INVISIBLE, swipe.visibility)
        loaded(0)
        assertEquals(View.VISIBLE, swipe.visibility)

        network(false) // a pull to refresh offline stops its spinner
        (swipe as SwipeRefreshLayout).isRefreshing = true
        refresh(0)
        idle()
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun aLateRssFillsTheBannerAndAFailedOneLeavesTheListUnderAnEmptyBanner() {
        notes.rssDelay = 1500 // the list shows first, under the empty banner
        start()
        var rv = loaded(0)
        assertEquals(setOf("R1", "R2"), bannerTitles(rv).toSet())
        assertEquals(2, dots(rv))

        // The first screen is destroyed before start() replaces the controller, so only one
        // activity is left for tearDown.
        controller.pause().stop().destroy()
        notes.rssFails = true
        start()
        rv = loaded(0)
        // With the RSS request failing, the list still fills below an empty banner that has no
        // dots.
        assertEquals("T1000", title(rv, 1))
        assertEquals(0, dots(rv))
    }

    @Test
    fun bannerTimersEndWithTheScreen() {
        // The count is taken before start() so that timers still alive from earlier tests are left
        // out of the comparison.
        val before = timers()
        start()
        loaded(0)
        assertTrue(timers() > before)
        controller.pause().stop().destroy()
        waitFor { timers().takeIf { it <= before } }
    }
}
