/*
 * Robolectric tests that drive the home screen, DailyNewsActivity, at a 360dp-wide size against a
 * MockWebServer answered by NotesDispatcher. The activity is built lazily on the first read of
 * controller, so anything a test sets beforehand is in place when the screen is created, such as
 * the under-review flag or a stored picture path. The helpers find views by id, move the main
 * looper on 100 ms at a time, and read the FirebaseAnalytics event list. setUp and tearDown put
 * the shared CustomConfig singleton and the event list back to known values around each test.
 */
package com.example.android_cmdailynews.dailynewspage

import android.content.DialogInterface
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.dailynewspage.essaylistpage.EssayListFragment
import com.example.android_cmdailynews.loginpage.LoginActivity
import com.example.android_cmdailynews.memberpage.MemberActivity
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.waitFor
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.time.Duration
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class DailyNewsActivityTest {
    /**
     * Its server gets NotesDispatcher as its dispatcher in setUp, before any activity is built.
     */
    @get:Rule val rule = MockServerRule()
    /**
     * One dispatcher per test instance, whose request log is read through tagIds() in the
     * under-review test.
     */
    private val notes = NotesDispatcher()
    /**
     * setup() takes the activity through create, start and resume. Because of lazy, that happens
     * inside whichever helper first touches activity.
     */
    private val controller by lazy { Robolectric.buildActivity(DailyNewsActivity::class.java).setup() }
    /**
     * These getters look the views up again on every call, so they always read the activity that
     * the controller currently holds.
     */
    private val activity get() = controller.get()
    private val tabs get() = activity.findViewById<TabLayout>(R.id.daily_news_tab_layout)
    private val pager get() = activity.findViewById<ViewPager>(R.id.essay_list_view_pager)

    @Before
    fun setUp() {
        rule.server.dispatcher = notes
        // This matches the w360dp qualifier. The singleton keeps the value after the test, so
        // tearDown sets it back to 0.
        CustomConfig.instance.displayWidth = 360
        // The event list is shared static state and is read under the same lock in tabEvents().
        // Clearing it here keeps events from other tests out of the asserted order.
        synchronized(FirebaseAnalytics.events) { FirebaseAnalytics.events.clear() }
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy() // detaches the views the banner timers still post to
        // CustomConfig outlives each test, so every flag a test may change is reset here.
        CustomConfig.instance.displayWidth = 0
        CustomConfig.instance.isUnderReview = false
    }

    /**
     * This advances the main looper's clock by 100 ms and runs the tasks that fall due within that
     * time, such as pager page changes and scroll callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun tabTitles() = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    /**
     * The lambda returns null until the tab's fragment has a view whose RecyclerView has laid out
     * more than two children, and waitFor keeps retrying until then.
     */
    private fun list(tab: Int) = waitFor { ((pager.adapter as EssayListViewPagerAdapter).fragmentList[tab] as EssayListFragment).view?.findViewById<RecyclerView>(R.id.essay_list_recyclerView)?.takeIf { it.childCount > 2 } }
    private fun top(list: RecyclerView) = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    /**
     * Tab clicks are logged with no parameter bundle, so only events with a null bundle and a
     * "Click" prefix are kept, in the order they were logged.
     */
    private fun tabEvents() = synchronized(FirebaseAnalytics.events) { FirebaseAnalytics.events.filter { it.second == null && it.first.startsWith("Click") }.map { it.first } }
    /**
     * Returns the drawable resource the icon was inflated from. An image loaded from a file path
     * has none of the two member resources.
     */
    private fun icon() = activity.findViewById<ImageView>(R.id.login_image_view).drawable?.let { shadowOf(it).createdFromResId }
    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each call reports one new
     * start, and `!!` fails if nothing was started.
     */
    private fun clickLogin() = activity.findViewById<ImageView>(R.id.login_image_view).performClick().let { shadowOf(activity).nextStartedActivity.component!!.className }

    @Test
    fun homeShowsDateQuoteAndTabsAndTheQuoteScrollsTheListToTop() {
        val now = Calendar.getInstance()
        // The day is padded to two digits, so the 5th shows as "05".
        assertEquals("%02d".format(now[Calendar.DAY_OF_MONTH]), text(R.id.navigation_date_text_view))
        // Calendar.MONTH starts at 0, so index 0 of the split list is the January name.
        assertEquals("一月 二月 三月 四月 五月 六月 七月 八月 九月 十月 十一月 十二月".split(" ")[now[Calendar.MONTH]], text(R.id.navigation_month_text_view))
        assertEquals(now[Calendar.YEAR].toString(), text(R.id.navigation_year_text_view))
        assertEquals(FirebaseRemoteConfig.getInstance().getString("dailyQuote"), text(R.id.navigation_slogan_text_view))
        assertEquals(listOf("全部", "財富", "健康", "人際"), tabTitles())
        assertEquals(4, pager.adapter!!.count)

        // The list is scrolled away from the top first, so that tapping the quote has something to
        // undo.
        val list = list(0)
        list.scrollToPosition(10)
        idle()
        assertTrue(top(list) > 0)
        activity.findViewById<TextView>(R.id.navigation_slogan_text_view).performClick()
        idle()
        assertEquals(0, top(list))
        // With no saved auth token, the icon opens LoginActivity.
        assertEquals(LoginActivity::class.java.name, clickLogin())
    }

    @Test
    fun tabsAndSwipesStayInStepAndLogEachTabsEvent() {
        // Selecting a tab moves the pager, and setting the pager moves the tab. Both paths log
        // events, for example tab 2 gives ClickHealthyCategory and page 3 gives
        // ClickPeopleCategory.
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(2, pager.currentItem)
        pager.currentItem = 3
        idle()
        assertEquals(3, tabs.selectedTabPosition)
        // No idle runs between the pager change and the tab select, yet both ClickMoneyCategory
        // and ClickAllCategory are expected in that order.
        pager.currentItem = 1
        tabs.getTabAt(0)!!.select()
        idle()
        assertEquals(listOf("ClickHealthyCategory", "ClickPeopleCategory", "ClickMoneyCategory", "ClickAllCategory"), tabEvents())
    }

    @Test
    fun underReviewLeavesThreeTabsAndTheThirdCountsAsPeople() {
        // This is set before the lazy controller builds the activity, so the tabs are created
        // under review, with the 健康 tab left out.
        CustomConfig.instance.isUnderReview = true
        assertEquals(listOf("全部", "財富", "人際"), tabTitles())
        assertEquals(3, pager.adapter!!.count)
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf("ClickPeopleCategory"), tabEvents())
        list(2) // the people page lists the people notes
        // Category pages can load in either order, so the tag lists are sorted before comparing.
        // Only [101] and [103] are requested, with no [102].
        assertEquals(listOf("[101]", "[103]"), notes.tagIds().sorted())
    }

    @Test
    fun loginIconIsGuestMemberOrTheImageAndANicknameOpensMember() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(R.drawable.icon_member_small, icon())
        // commit() writes synchronously, and pause().resume() makes the screen read the token
        // again.
        app.getSharedPreferences("login_library", 0).edit().putString("auth_token", "token").commit()
        controller.pause().resume()
        assertEquals(R.drawable.icon_member_login, icon())
        assertEquals(LoginActivity::class.java.name, clickLogin())
        // With a picture path and a nickname stored, the icon shows neither member resource, and a
        // click opens MemberActivity instead of the login screen.
        SharePreferenceController.getInstance(app).headerImagePath = "/data/member.jpg"
        SharePreferenceController.getInstance(app).nickname = "Amy"
        controller.pause().resume()
        assertFalse(icon() in listOf(R.drawable.icon_member_small, R.drawable.icon_member_login))
        assertEquals(MemberActivity::class.java.name, clickLogin())
    }

    @Test
    fun backMovesOneTabLeftAndAsksBeforeLeavingOnTheFirst() {
        // the member's picture puts Glide's own fragment beside the pages
        SharePreferenceController.getInstance(RuntimeEnvironment.getApplication()).headerImagePath = "/data/member.jpg"
        // This grabs the third page's list, which is then selected and scrolled down to check that
        // back scrolls it to the top.
        val list = list(2)
        tabs.getTabAt(2)!!.select()
        idle()
        list.scrollToPosition(10)
        idle()
        // Back from tab 2 moves the pager to tab 1 and scrolls tab 2's list back to position 0.
        activity.onBackPressed()
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(0, top(list))
        activity.onBackPressed()
        idle()
        assertEquals(0, tabs.selectedTabPosition)
        // On the first tab, back shows the wantToLeave dialog instead of finishing. Only its
        // positive button finishes the activity.
        activity.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.wantToLeave), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
