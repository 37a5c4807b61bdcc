/*
 * Runs the daily news screen: a view pager of essay-list pages linked to a tab layout, a date
 * header, a quote slogan and a login or member avatar. onCreate starts the home-page entry event
 * and inflates the layout. It then creates the presenter, whose startSetting calls back into
 * setViewPagerAndTabLayout and initDate, so the pager adapter exists before any listener can use
 * it. Selecting a tab moves the pager and records click and duration analytics, keeping the
 * current duration event in the shared timeEvent field. onResume refreshes the avatar, onDestroy
 * ends the entry event and releases the presenter, and Back steps to the previous tab before
 * offering to leave.
 */
package com.example.android_cmdailynews.dailynewspage

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.android_analytics.TimeEvent
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.dailynewspage.essaylistpage.EssayListFragment
import com.example.android_cmdailynews.events.EnterHomePageEvent
import com.example.android_cmdailynews.events.EventController
import com.example.android_cmdailynews.events.LabelAllDurationTimeEvent
import com.example.android_cmdailynews.events.LabelHealthyDurationTimeEvent
import com.example.android_cmdailynews.events.LabelMoneyDurationTimeEvent
import com.example.android_cmdailynews.events.LabelPeopleDurationTimeEvent
import com.example.android_cmdailynews.loginpage.LoginActivity
import com.example.android_cmdailynews.memberpage.MemberActivity
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.CustomRemoteConfig
import com.example.android_cmdailynews.utils.Logger
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_daily_news.*

class DailyNewsActivity : AppCompatActivity(), DailyNewsView {

    companion object {

        private const val TAG = "DailyNewsActivity"

        /**
         * Only builds the Intent for this screen; the caller has to start it.
         */
        fun jumpToDailyNewsActivity(activity: AppCompatActivity): Intent {
            return Intent(activity, DailyNewsActivity::class.java)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setEnterHomePageEvent()
        setContentView(R.layout.activity_daily_news)

        // Must follow setContentView: startSetting synchronously calls setViewPagerAndTabLayout
        // and initDate, which touch the inflated views.
        dailyNewsPresenter = DailyNewsPresenter(this)
        dailyNewsPresenter?.startSetting()

        setTitle()
        setSloganTextViewOnClickListener()
        setLoginImageViewOnClickListener()
    }

    override fun onResume() {
        super.onResume()

        setLoginImageViewImage()
    }

    // Avatar precedence: a stored header image path is loaded with Glide; otherwise a non-empty
    // auth token shows the logged-in icon; otherwise the small member icon. It runs from onResume,
    // so the avatar reflects changes made on the login or member screens.
    private fun setLoginImageViewImage() {

        val headerImagePath = SharePreferenceController.getInstance(this).headerImagePath

        if (headerImagePath.isNotEmpty()) {
            Glide.with(this).load(headerImagePath).into(findViewById<ImageView>(R.id.login_image_view))
        } else if (LoginLibrarySharedPreferenceManager.getInstance(this).getAuthToken().isNotEmpty()){
            findViewById<ImageView>(R.id.login_image_view).setImageDrawable(getDrawable(R.drawable.icon_member_login))
        } else {
            findViewById<ImageView>(R.id.login_image_view).setImageDrawable(getDrawable(R.drawable.icon_member_small))
        }
    }

    // The same instance is passed when the entry event starts and when it ends in onDestroy.
    private val enterHomePageEvent = EnterHomePageEvent()

    // The duration event being tracked. It stays null until setViewPagerOnPageChangeListener
    // stores a new All-duration event, and each tab selection replaces it with what
    // EventController returns.
    private var timeEvent: TimeEvent? = null

    // Nulled in onDestroy after cancel, so later calls through the safe-call operator do nothing.
    private var dailyNewsPresenter: DailyNewsPresenter? = null

    private fun setEnterHomePageEvent() {
        EventController.setEnterHomePageTimeEvent(this, this, localClassName, enterHomePageEvent)
    }

    private fun setClickAllCategoryEvent() {
        EventController.setClickAllCategoryTimeEvent(this)
    }

    private fun setClickMoneyCategoryEvent() {
        EventController.setClickMoneyCategory(this)
    }

    private fun setClickHealthyCategoryEvent() {
        EventController.setClickHealthyCategory(this)
    }

    private fun setClickPeopleCategoryEvent() {
        EventController.setClickPeopleCategory(this)
    }

    // Order matters: the adapter is set first, an under-review build then drops the tab at index
    // 2, and the pager listener is added last because it selects the first tab.
    override fun setViewPagerAndTabLayout() {

        setAdapter()

        val isUnderReview = CustomConfig.instance.isUnderReview

        // After removeTabAt(2), later tabs shift down one index; getTabType undoes this shift for
        // position 2.
        if (isUnderReview) {
            daily_news_tab_layout.removeTabAt(2)
        }

        daily_news_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                // A null tab gives a null position, so the pager shows page 0 and getTabType
                // treats it as index 0.
                val position = tab?.position
                essay_list_view_pager.currentItem = position ?: 0

                // Each branch logs a click event and passes the current timeEvent to
                // EventController, or a new event of that tab's kind when timeEvent is still null.
                // It then stores the returned event.
                val tabType = getTabType(position)
                when (tabType) {
                    TabType.ALL -> {
                        Logger.d(TAG, "setClickAllCategoryEvent")
                        setClickAllCategoryEvent()
                        timeEvent = EventController.setLabelAllDurationTime(
                            timeEvent ?: LabelAllDurationTimeEvent(),
                            this@DailyNewsActivity,
                            "AllFragment"
                        )
                    }
                    TabType.MONEY -> {
                        Logger.d(TAG, "setClickMoneyCategoryEvent")
                        setClickMoneyCategoryEvent()
                        timeEvent = EventController.setLabelMoneyDurationTime(
                            timeEvent ?: LabelMoneyDurationTimeEvent(),
                            this@DailyNewsActivity,
                            "MoneyFragment"
                        )
                    }
                    TabType.HEALTH -> {
                        Logger.d(TAG, "setClickHealthyCategoryEvent")
                        setClickHealthyCategoryEvent()
                        timeEvent = EventController.setHealthyDurationTime(
                            timeEvent ?: LabelHealthyDurationTimeEvent(),
                            this@DailyNewsActivity,
                            "HealthyFragment"
                        )
                    }
                    TabType.PEOPLE -> {
                        Logger.d(TAG, "setClickPeopleCategoryEvent")
                        setClickPeopleCategoryEvent()
                        timeEvent = EventController.setLabelPeopleDurationTime(
                            timeEvent ?: LabelPeopleDurationTimeEvent(),
                            this@DailyNewsActivity,
                            "PeopleFragment"
                        )
                    }
                }
            }
        })

        setViewPagerOnPageChangeListener()
    }

    // Shows the strings the presenter has already formatted; nothing is parsed here.
    override fun initDate(dayString: String, monthString: String, yearString: String) {

        navigation_date_text_view.text = dayString
        navigation_month_text_view.text = monthString
        navigation_year_text_view.text = yearString
    }

    // TabLayoutOnPageChangeListener moves the tab indicator when the user swipes, and the override
    // also lets the adapter update its banner for the new page.
    private fun setViewPagerOnPageChangeListener() {

        essay_list_view_pager.addOnPageChangeListener(object : TabLayout.TabLayoutOnPageChangeListener(daily_news_tab_layout) {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                essayListViewPagerAdapter.updateBanner(position)
            }})

        daily_news_tab_layout.selectTab(daily_news_tab_layout.getTabAt(0))

        // The first page starts as the tracked duration event: a fresh All-duration event is
        // logged and kept in timeEvent.
        AnalyticAdapter.logEvent(LabelAllDurationTimeEvent().also {
            timeEvent = it
        })
    }

    private lateinit var essayListViewPagerAdapter : EssayListViewPagerAdapter

    // The number and order of pages come from the remote-config category list. offscreenPageLimit
    // 4 keeps up to four pages on each side of the current one alive, so nearby pages are not
    // recreated when the user changes tabs.
    private fun setAdapter() {

        val categoryParameterArrayList = CustomRemoteConfig.instance.categoryParameterList
        essayListViewPagerAdapter = EssayListViewPagerAdapter(supportFragmentManager, categoryParameterArrayList)

        essay_list_view_pager.run {
            adapter = essayListViewPagerAdapter
            offscreenPageLimit = 4
        }
    }

    // Tapping the slogan scrolls the page of the selected tab to its top.
    private fun setSloganTextViewOnClickListener() {

        navigation_slogan_text_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val position = daily_news_tab_layout.selectedTabPosition
                essayListViewPagerAdapter.scrollToTop(position)
            }
        })
    }

    // A non-empty saved nickname opens the member page; otherwise the login page opens.
    private fun setLoginImageViewOnClickListener() {
        login_image_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent =
                    if (SharePreferenceController.getInstance(this@DailyNewsActivity).nickname.isNotEmpty()) {
                        MemberActivity.getMemberActivityIntent(this@DailyNewsActivity)
                    } else {
                        LoginActivity.getLoginActivityIntent(this@DailyNewsActivity)
                    }
                this@DailyNewsActivity.startActivity(intent)
            }
        })
    }

    // The entry event ends with the instance it started with. cancel clears the presenter's view
    // reference and cancels its tagged network calls before the activity is torn down.
    override fun onDestroy() {
        EventController.setEndEnterTimeEvent(enterHomePageEvent)

        dailyNewsPresenter?.cancel()
        dailyNewsPresenter = null

        super.onDestroy()
    }

    // The slogan text comes from remote config.
    private fun setTitle() {

        val text = CustomRemoteConfig.instance.dailyQuote
        navigation_slogan_text_view.text = text

        // A two-line quote is left-aligned instead of centered
        navigation_slogan_text_view.post {
            // The check runs in post because lineCount is only valid after the text view has been
            // laid out.
            if (navigation_slogan_text_view.lineCount == 2) {
                navigation_slogan_text_view.gravity = (Gravity.LEFT or Gravity.CENTER_VERTICAL)
            }
        }
    }

    // Maps a tab position to a TabType by ordinal, so position 1 gives the second value. Under
    // review the tab at index 2 is gone, so position 2 is mapped to PEOPLE.
    private fun getTabType(position: Int?): TabType {

        val isUnderReview = CustomConfig.instance.isUnderReview

        // Under review the third tab is removed, so position 2 shows the people tab
        return if (isUnderReview && position == 2) {
            TabType.PEOPLE
        } else {
            TabType.values()[position ?: 0]
        }
    }

    override fun onBackPressed() {

        val position = daily_news_tab_layout.selectedTabPosition
        // The page adapter keeps each live page by position; the fragment manager's list also holds
        // other fragments and follows the order pages were added in. A page not alive gives null.
        val fragment = essayListViewPagerAdapter.fragmentList[position] as? EssayListFragment
        // Null when the page is not alive or is not an EssayListFragment.
        val scrollToPosition = fragment?.getRecyclerViewPosition()
        Logger.d(
            TAG,
            "${supportFragmentManager.fragments.size}, $position"
        )

        // On any tab but the first, Back selects the previous tab. The page being left is scrolled
        // to its top unless it already reports position 0, and the activity stays open.
        if (position != 0) {
            daily_news_tab_layout.selectTab(
                daily_news_tab_layout.getTabAt(position - 1)
            )
            if (scrollToPosition != null && scrollToPosition == 0) {
                return
            }
            fragment?.scrollToTop()
            return
        }

        // On the first tab, Back asks for confirmation. Yes finishes the activity, No dismisses
        // the dialog, and because it is cancelable, Back or an outside tap also dismisses it.
        AlertDialog.Builder(this).run {

            setMessage(getString(R.string.wantToLeave))

            setPositiveButton("Yes") { _, _ -> finish() }

            setNegativeButton("No") { dialog, _ -> dialog?.dismiss() }

            setCancelable(true)

            show()
        }


    }
}
