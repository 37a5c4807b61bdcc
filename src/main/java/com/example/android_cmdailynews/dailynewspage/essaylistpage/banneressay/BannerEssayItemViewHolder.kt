/*
 * A RecyclerView view holder that shows a paged essay banner in a ViewPager2, with a TabLayout of
 * dots, and turns the pages on a timer. bind copies the incoming list into a list owned by the
 * holder and jumps back to page 0. The first bind builds the pager adapter and the
 * TabLayoutMediator; later binds only notify the adapter. A java.util.Timer posts page advances to
 * the UI thread. Attaching or detaching the item view, and the adapter's AutoScrollController,
 * start and stop the timer. The isAutoScrolled flag is raised before each programmatic page change
 * and cleared on stop; a selection made while it is false sends a tab-specific event.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage.banneressay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dailynewspage.essaylistpage.banneressay.banneressayshift.BannerEssayViewPagerAdapter
import com.example.android_cmdailynews.dataclass.BannerEssayInfoSet
import com.example.android_cmdailynews.events.EventController
import com.example.android_cmdailynews.utils.Logger
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import java.util.Timer
import java.util.TimerTask

class BannerEssayItemViewHolder(itemView: View, private val clickHandler: ClickHandler?, private val tabName: String) :
    BaseViewHolder<BannerEssayInfoSet>(itemView) {
    companion object {
        private const val EVENT_KEY = "From"
        private const val TAB_NAME_HEALTHY = "健康"
        private const val TAB_NAME_ALL = "全部"
        private const val TAB_NAME_MONEY = "財富"
        private const val TAB_NAME_PEOPLE = "人際"
        private const val TAG = "BannerEssayItemViewHolder"
    }

    /**
     * The same list object is handed to the adapter, so bind refills it in place with clear and
     * addAll instead of building a new adapter.
     */
    private val bannerEssayInfoSet: BannerEssayInfoSet = BannerEssayInfoSet(mutableListOf())
    private var adapter: BannerEssayViewPagerAdapter? = null
    private var isUpdated = false
    private val viewPager: ViewPager2 = itemView.findViewById(R.id.banner_essay_viewPager2)
    private val tabLayout: TabLayout = itemView.findViewById(R.id.dot_tabLayout)

    private var tabLayoutMediator: TabLayoutMediator? = null
    private var timer: Timer? = null
    private var isAutoScrolled = true//自動輪播造成的換頁不送出切換事件

    private val onPageSelectedCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // A selection made while the flag is false sends an event. A tabName matching none of
            // the four constants sends nothing.
            if(!isAutoScrolled){
                Logger.d("testPageSelected","$tabName$position")
            when(tabName){
                TAB_NAME_ALL->setChangeTopArticleEvent("All")
                TAB_NAME_HEALTHY->setChangeTopArticleEvent("Healthy")
                TAB_NAME_MONEY->setChangeTopArticleEvent("Money")
                TAB_NAME_PEOPLE->setChangeTopArticleEvent("People")
            }
            }
        }
    }

    init {
        viewPager.registerOnPageChangeCallback(onPageSelectedCallback)
        // Auto-scroll runs only while the banner is in a window, so a recycled holder or a closed
        // screen leaves no timer behind.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = startAutoScrolling()
            override fun onViewDetachedFromWindow(v: View) = stopAutoScrolling()
        })
    }

    private fun setChangeTopArticleEvent(value:String) {
        val context = itemView.context
        EventController.setChangeTopArticle(context, value)
    }

    override fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel) {
        // A model of another type, or null, gives an empty banner instead of a cast failure.
        val bannerDataBaseModel = viewHolderDataBaseModel as? BannerEssayInfoSet
        bannerEssayInfoSet.mutableList.clear()
        bannerEssayInfoSet.mutableList.addAll(bannerDataBaseModel?.mutableList ?: mutableListOf())

        Logger.d(TAG, "bind")
        resetBanner()

        // The adapter and mediator are built only on the first bind; later binds tell the adapter
        // that the list changed, which also refreshes the dots.
        if (isUpdated) {
            adapter?.notifyDataSetChanged()
            return
        }
        update()
    }

    private fun setAdapter() {
        // The old adapter is cleared from the pager before the new one is installed.
        viewPager.adapter = null
        adapter = BannerEssayViewPagerAdapter(bannerEssayInfoSet.mutableList,clickHandler,object :AutoScrollController{
            override fun start() {
                startAutoScrolling()
            }

            override fun stop() {
                stopAutoScrolling()
            }
        })
        viewPager.adapter = adapter
        isUpdated = true
    }

    fun update() {
        setAdapter()
        setTabLayoutMediator()
    }

    private fun resetBanner() {
        stopAutoScrolling()
        // Posting delays the jump to page 0 until the queued UI work has run. The runnable raises
        // the flag first, so this jump is not reported as a user selection.
        tabLayout.post {
            this.isAutoScrolled = true
            if (bannerEssayInfoSet.mutableList.isNotEmpty()) {
                viewPager.setCurrentItem(0, false)
            }
        }
        startAutoScrolling()
    }

    private fun setTabLayoutMediator() {
        // Any earlier mediator is detached first, so two mediators never drive the same TabLayout.
        tabLayoutMediator?.detach()
        // Each tab the mediator creates is only selected; no text or icon is set on it.
        tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager, { tab, _ ->
            tab.select()
        }).also {
            it.attach()
        }
        startAutoScrolling()
    }

    private fun startAutoScrolling() {
        // A cancelled Timer cannot be scheduled again, so each start cancels the old timer and
        // makes a new one, leaving at most one running.
        stopAutoScrolling()
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                // run executes on the timer's own thread, so the page change is posted to the UI
                // thread.
                tabLayout.post {
                    this@BannerEssayItemViewHolder.isAutoScrolled = true
                    if (bannerEssayInfoSet.mutableList.isNotEmpty()) {
                        // With 3 essays on page 2, (2 + 1) % 3 = 0, so the banner wraps to the
                        // first page with a smooth scroll.
                        val nextItem = (viewPager.currentItem + 1) % bannerEssayInfoSet.mutableList.size
                        viewPager.setCurrentItem(nextItem, true)
                    }
                }
            }
        }
        timer = Timer()
        // The first advance comes after 8000 ms, then one every 5000 ms at a fixed rate.
        timer?.scheduleAtFixedRate(task, 8000, 5000)
    }

    private fun stopAutoScrolling() {
        // Once the flag is cleared, page selections count as user changes until the next
        // programmatic page change raises it again.
        isAutoScrolled = false
        timer?.cancel()
        timer?.purge()
    }

    /**
     * Passed to the pager adapter so that its pages can pause and resume rotation.
     */
    interface AutoScrollController {
        fun start()//起動自動輪播
        fun stop()//停止自動輪播
    }

    /**
     * Inflates the banner layout and builds a holder that carries the tab name. getType returns
     * the holder class's simple name as its type key.
     */
    class Factory(override val clickHandler: ClickHandler?, private val tabName: String) : BaseViewHolder.Factory(clickHandler) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<out ViewHolderDataBaseModel> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.banner_essay_view_pager_item_view_holder, parent, false)
            return BannerEssayItemViewHolder(view, clickHandler = clickHandler, tabName = tabName)
        }

        override fun getType(): String {
            return BannerEssayItemViewHolder::class.java.simpleName
        }
    }
}
