/*
 * Shows a swipeable pager of articles whose note ids come from a parcelable passed in the
 * launching intent, with a presenter deciding what to load and calling back through the
 * ContentView methods. onCreate hands the extras to the presenter and wires the back, font size,
 * share and title buttons. The presenter later calls setAdapter to build the pager and
 * notifyDataSetChanged to append more ids. Sharing asks DynamicLinkHelper for a short link and
 * sends it as plain text, while page changes, back presses and destruction are reported to the
 * presenter.
 */
package com.example.android_cmdailynews.contentpage

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.android_analytics.TimeEvent
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.dataclass.ContentActivityInfo
import com.example.android_cmdailynews.events.EventController
import com.example.android_cmdailynews.utils.CustomBroadcastReceiver
import com.example.android_cmdailynews.utils.DynamicLinkHelper
import com.example.android_cmdailynews.utils.Logger
import com.example.android_cmdailynews.utils.ShortDynamicLinkCallback

class ContentActivity : AppCompatActivity(), ContentView {
    private var contentPresenter: ContentPresenter? = null
    /**
     * Assigned only in setAdapter, yet the click handlers, share and scrollToTop read it, so
     * setAdapter must run before any of them; reading it while still unset throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var articleViewAdapter: ArticleViewAdapter
    private var titleString = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        contentPresenter = ContentPresenter(this)
        getContentActivityInfo()
        setBackImage()
        setViewPagerChangeListener()
        setOnFontSizeImageClick()
        setShareImageOnClickListen()
        setTitleOnClickListener()
    }

    override fun onResume() {
        super.onResume()
        contentPresenter?.showFirstUseGuide()
    }

    override fun onBackPressed() {
        contentPresenter?.onBackPressed(this)
        super.onBackPressed()
    }

    private fun getContentActivityInfo() {
        val intent = this.intent
        val bundle = intent.extras
        // Yields null when the intent has no extras or no value under BUNDLE_KEY, and the
        // presenter receives that null as is.
        val contentActivityInfo = bundle?.getParcelable<ContentActivityInfo>(BUNDLE_KEY)
        contentPresenter?.setInfo(contentActivityInfo)
    }

    private fun setBackImage() {
        findViewById<ImageView>(R.id.back_image_view).setOnClickListener {
            onBackPressed()
        }
    }

    private fun setOnFontSizeImageClick() {
        findViewById<ImageView>(R.id.text_size_image_view).setOnClickListener {
            // Null controllers are dropped so the dialog gets only live ones.
            val fontSizeControllerList = articleViewAdapter.getFontSizeControllerList().filterNotNull()
            FontSizeDialogFragment.newInstance(fontSizeControllerList).show(supportFragmentManager, null)
        }
    }

    override fun onDestroy() {
        // Cancelled before super so the presenter stops its work while the activity is still
        // valid.
        contentPresenter?.cancel()
        super.onDestroy()
    }

    private fun share() {
        val pager = findViewById<ViewPager2>(R.id.article_viewPager2)
        val currentPage = articleViewAdapter.getEssayInfo(pager.currentItem)
        // Nothing is shared when the adapter has no essay at the current position.
        currentPage?.let { essayInfo ->
            DynamicLinkHelper.createShareContentDynamicLink(essayInfo, object : ShortDynamicLinkCallback {
                override fun onSuccess(uri: Uri?) {
                    Logger.d(TAG, uri.toString())
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT, uri.toString())
                    intent.type = "text/plain"

                    // On API 22 the send intent starts directly; above it, a chooser is used whose
                    // IntentSender broadcasts to CustomBroadcastReceiver.
                    if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        startActivity(intent)
                    } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        // the receiver is notified which target the user picked
                        val broadcast = PendingIntent.getBroadcast(this@ContentActivity, 0, Intent(this@ContentActivity, CustomBroadcastReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                        val share = Intent.createChooser(intent, null, broadcast.intentSender)
                        startActivity(share)
                    }
                }

                override fun onFailure(exception: Exception) {
                    Logger.e(TAG, exception.toString())
                }
            })
        }
    }

    private fun setViewPagerChangeListener() {
        findViewById<ViewPager2>(R.id.article_viewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Last selected page and last scroll state, kept so a drag that goes nowhere can be
            // told apart from a finished swipe.
            private var position: Int = 0
            private var state: Int = ViewPager2.SCROLL_STATE_IDLE

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Logger.d("TAG_onPageScrollStateChanged", state.toString())
                // On page 0, a drag toward the start goes DRAGGING then IDLE with no SETTLING in
                // between, so the prompt shows; a swipe from page 1 back to 0 goes DRAGGING,
                // SETTLING, IDLE, so the saved SETTLING state blocks it.
                if (position == 0 && state == ViewPager2.SCROLL_STATE_IDLE && this.state != ViewPager2.SCROLL_STATE_SETTLING) {
                    //show new article prompt
                    val promptView = LayoutInflater.from(this@ContentActivity).inflate(R.layout.toast_new_article, null, false)
                    val toast = Toast(this@ContentActivity)
                    toast.view = promptView
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
                // Saved after the check so the next call compares against the state that came
                // before it.
                this.state = state
            }

            override fun onPageSelected(position: Int) {
                Logger.d(TAG, position.toString())
                super.onPageSelected(position)
                this.position = position
                contentPresenter?.onPageScrolled(position)
            }
        })
    }

    private fun setClickShareArticle(){
        // Falls back to an empty title when the current position has no essay.
        titleString = articleViewAdapter.getEssayInfo(findViewById<ViewPager2>(R.id.article_viewPager2).currentItem)?.title ?: ""
        EventController.setClickShareArticleEvent(this, titleString)
    }

    private fun setShareImageOnClickListen() {
        findViewById<ImageView>(R.id.share_image_view).setOnClickListener {
            // The share event is recorded before the link request starts.
            setClickShareArticle()
            share()
        }
    }

    override fun setAdapter(noteIdList: List<Long>, currentItem: Int) {
        articleViewAdapter = ArticleViewAdapter(this, noteIdList.toMutableList())
        val pager = findViewById<ViewPager2>(R.id.article_viewPager2)
        pager.adapter = articleViewAdapter
        // Keeps one page on each side of the current one built.
        pager.offscreenPageLimit = 1
        // Jumps to the starting article without a scroll animation.
        pager.setCurrentItem(currentItem, false)
    }

    override fun notifyDataSetChanged(noteIdList: List<Long>) {
        // runOnUiThread runs at once on the main thread and posts otherwise, so the presenter may
        // call this from any thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                // New ids are appended, and the full refresh redraws every page.
                articleViewAdapter.addToNoteIdList(noteIdList)
                articleViewAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun setTitleOnClickListener(){
        findViewById<TextView>(R.id.titleTextView).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                scrollToTop()
            }
        })
    }


    private fun scrollToTop(){
        articleViewAdapter.scrollToTop(findViewById<ViewPager2>(R.id.article_viewPager2).currentItem)
    }

    override fun showUseGuide() {
        UserGuideDialogFragment.newInstance().show(supportFragmentManager, "userGuideDialogFragment")
    }

    override fun setEventController(timeEvent: TimeEvent) {
        // The duration event goes to EventController and is then also logged through
        // AnalyticAdapter.
        EventController.setPageDurationTimeEvent(this, timeEvent)
        AnalyticAdapter.logEvent(timeEvent, true)
    }

    companion object {
        private const val NOTE_URL = "https://notes.example/notes/note-detail.aspx"
        /**
         * The one key both builders below write the ContentActivityInfo under and
         * getContentActivityInfo reads.
         */
        private const val BUNDLE_KEY = "bundle"
        private const val TAG = "ContentActivity"

        fun jumpFromDynamicLink(context: Context, nid: Long, nidList: List<Long> = emptyList()): Intent {
            val intent = Intent(context, ContentActivity::class.java)
            // Marks the launch as coming from a dynamic link; without a list the pager gets an
            // empty nidList.
            val contentActivityInfo = ContentActivityInfo(nid, nidList, isFromDynamicLinks = true)
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_KEY, contentActivityInfo)
            intent.putExtras(bundle)
            return intent
        }

        fun jumpFromNoteId(context: Context, contentActivityInfo: ContentActivityInfo): Intent {
            val intent = Intent(context, ContentActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_KEY, contentActivityInfo)
            intent.putExtras(bundle)
            return intent
        }
    }
}
