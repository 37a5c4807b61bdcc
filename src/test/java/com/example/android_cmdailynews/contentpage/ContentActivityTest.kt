/*
 * Exercises ContentActivity and its article pages, the image viewer, ScalableImageView and
 * WebViewActivity under Robolectric. MockServerRule serves notes 9, 8 and 7, whose bodies repeat a
 * heading and a paragraph twenty times so the pages can scroll. open builds the activity from
 * jumpFromNoteId or a given intent. page waits until the ArticleFragment for a note id has views
 * and returns its root, and logged searches the AnalyticAdapter Logcat tag. tearDown resets the
 * font size that CustomConfig shares across tests.
 */
package com.example.android_cmdailynews.contentpage

import android.app.PendingIntent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import com.example.android_cmdailynews.contentpage.articlepage.ScalableImageDialogActivity
import com.example.android_cmdailynews.contentpage.articlepage.WebViewActivity
import com.example.android_cmdailynews.contentpage.contentelement.ImageElement
import com.example.android_cmdailynews.utils.ScalableImageView
import okhttp3.mockwebserver.MockResponse
import org.jsoup.Jsoup
import org.junit.Assert.assertFalse
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.contentpage.articlepage.ArticleFragment
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController.FontSize
import com.example.android_cmdailynews.dailynewspage.DailyNewsActivity
import com.example.android_cmdailynews.dataclass.ContentActivityInfo
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomBroadcastReceiver
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.CustomRemoteConfig
import com.example.android_cmdailynews.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboIntentSender
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContentActivityTest {
    @get:Rule
    val rule = MockServerRule()
    private val app = RuntimeEnvironment.getApplication()
    private val long = "<h2>小標</h2>\n<p>段落。</p>\n".repeat(20)
    private val notes = mapOf(9L to noteHtml(9, "第九篇", 19999, "甲", long), 8L to noteHtml(8, "第八篇", 20000, "乙", long),
        7L to noteHtml(7, "第七篇", 5, "丙", long))

    @After
    fun tearDown() {
        CustomConfig.instance.currentFontSize = FontSize.MID
    }

    private fun open(info: ContentActivityInfo, intent: Intent = ContentActivity.jumpFromNoteId(app, info)) =
        Robolectric.buildActivity(ContentActivity::class.java, intent).setup()

    /**
     * Matches fragments by their note_id argument and a non-empty viewList, then idles the main
     * looper 100 ms more.
     */
    private fun ActivityController<ContentActivity>.page(nid: Long) = waitFor {
        get().supportFragmentManager.fragments.filterIsInstance<ArticleFragment>()
            .firstOrNull { it.arguments?.getLong("note_id") == nid && it.viewList.isNotEmpty() }?.requireView()
    }.also { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }

    private fun View.text(id: Int) = findViewById<TextView>(id)
    private fun logged(text: String) = ShadowLog.getLogsForTag("AnalyticAdapter").any { text in it.msg }

    @Test
    fun opensTappedNoteAndAppendsNextIdsByBlogIdAtTheLastPage() {
        rule.server.serve(notes, notesJson(6, 5))
        // The list is 9, 8, 7 and the tapped note is 8, so the pager opens at index 1.
        val controller = open(ContentActivityInfo(8, listOf(9, 8, 7), CustomRemoteConfig.instance.categoryParameterList[0]))
        val pager = controller.get().findViewById<ViewPager2>(R.id.article_viewPager2)
        assertEquals(1, pager.currentItem)
        val page8 = controller.page(8)
        assertEquals(listOf("第八篇", "作者：乙", "瀏覽數 20000"),
            listOf(R.id.content_title_text_view, R.id.author_name_textView, R.id.view_count_textView).map { page8.text(it).text.toString() })
        assertEquals(app.getColor(R.color.viewCountRed), page8.text(R.id.view_count_textView).currentTextColor)
        // A count of 20000 is drawn in viewCountRed, while 19999 on note 9 is drawn in greyLine.
        assertEquals(app.getColor(R.color.greyLine), controller.page(9).text(R.id.view_count_textView).currentTextColor)

        pager.setCurrentItem(2, false)
        pager.setCurrentItem(1, false)
        // Reaching the last page twice while the first request is still pending must yield a
        // single chipkapi call, which single() checks below.
        pager.setCurrentItem(2, false) // the last page again, while its next ids are on their way
        // The three ids plus the served 6 and 5 make five items.
        waitFor { pager.adapter!!.itemCount.takeIf { it == 5 } }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals(listOf(9L, 8L, 7L, 6L, 5L), controller.get().articleViewAdapter.noteIdList)
        val body = rule.server.taken("chipkapi").single().body.readUtf8()
        // The request names the list's last id, 7, together with the blogid value.
        assertTrue(body, body.contains("noteid=7") && body.contains("blogid=22814"))
    }

    @Test
    fun aNoteNotInTheListIsLookedForOnLaterPagesUntilOneComesBackEmpty() {
        // Note 3 is not among 9, 8, 7, so the served ids 6, 5, 4, 3 are appended until it turns
        // up; one call returns all four.
        rule.server.serve(notes, notesJson(6, 5, 4, 3))
        val found = open(ContentActivityInfo(3, listOf(9, 8, 7), CustomRemoteConfig.instance.categoryParameterList[0]))
        found.get().findViewById<ViewPager2>(R.id.article_viewPager2).setCurrentItem(2, false)
        waitFor { found.get().articleViewAdapter.itemCount.takeIf { it >= 7 } }
        // The pause and the idle give any further request time to arrive, and the size check of 1
        // rules one out.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(9L, 8L, 7L, 6L, 5L, 4L, 3L), found.get().articleViewAdapter.noteIdList)
        assertEquals(1, rule.server.taken("chipkapi").size)

        // With no id list served, the next chipkapi call comes back empty, and the search must end
        // there.
        rule.server.serve(notes) // no further notes
        val missing = open(ContentActivityInfo(3, listOf(9, 8, 7), CustomRemoteConfig.instance.categoryParameterList[0]))
        missing.get().findViewById<ViewPager2>(R.id.article_viewPager2).setCurrentItem(2, false)
        var asked = 0
        // Counts add up across the polls and the final check, so exactly one request is allowed in
        // total.
        waitFor { asked += rule.server.taken("chipkapi").size; asked.takeIf { it > 0 } }
        Thread.sleep(500)
        assertEquals(1, asked + rule.server.taken("chipkapi").size)
    }

    @Test
    fun aLoadInterruptedByLeavingTheAppFinishesOnReturn() {
        rule.server.serve(notes)
        val controller = open(ContentActivityInfo(9, listOf(9)))
        // Stopping right after setup interrupts the note load; the title must still appear after
        // the restart.
        controller.pause().stop()
        controller.restart().start().resume()
        assertEquals("第九篇", controller.page(9).text(R.id.content_title_text_view).text.toString())
    }

    @Test
    fun pagesAndDialogsComeBackWhenTheActivityIsRecreated() {
        rule.server.serve(notes)
        val controller = open(ContentActivityInfo(9, listOf(9, 8)))
        controller.page(9)
        // Opens the font size dialog on top of the user guide that the first open shows.
        controller.get().findViewById<View>(R.id.text_size_image_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate destroys and rebuilds the activity; both dialog fragments must come back, and
        // page 9 must load again.
        controller.recreate()
        val fragments = controller.get().supportFragmentManager.fragments
        assertTrue(fragments.any { it is UserGuideDialogFragment } && fragments.any { it is FontSizeDialogFragment })
        assertEquals("第九篇", controller.page(9).text(R.id.content_title_text_view).text.toString())
    }

    @Test
    fun tagsCategoryFetchesByTagsWhenOpenedOnTheLastId() {
        rule.server.serve(notes, notesJson(4))
        // The second category works by tags. Opening on 8, the last id, asks GetNotesByTags with
        // tag 101 and base note 8 at once, and the served id 4 makes three items.
        val controller = open(ContentActivityInfo(8, listOf(9, 8), CustomRemoteConfig.instance.categoryParameterList[1]))
        waitFor { controller.get().articleViewAdapter.itemCount.takeIf { it == 3 } }
        val body = rule.server.taken("GetNotesByTags").single().body.readUtf8()
        assertTrue(body, body.contains("\"TagIds\":[101]") && body.contains("\"BaseNoteId\":8"))
    }

    @Test
    fun linkWithoutListShowsThatNoteAndBackGoesHomeSavingPosition() {
        rule.server.serve(notes)
        // A dynamic link carries only the note id, so the list holds just 7.
        val controller = open(ContentActivityInfo(7), ContentActivity.jumpFromDynamicLink(app, 7))
        controller.page(7).findViewById<NestedScrollView>(R.id.nest_Scroll_view).scrollTo(0, 120)
        assertEquals(listOf(7L), controller.get().articleViewAdapter.noteIdList)
        // Back from a note opened by link starts DailyNewsActivity, finishes the activity and logs
        // the page duration.
        controller.get().onBackPressed()
        assertEquals(DailyNewsActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertTrue(controller.get().isFinishing)
        assertTrue(ShadowLog.getLogsForTag("AnalyticAdapter").any { it.msg.matches(Regex("end PageAllDurationTime: \\d+ ms")) })
        // The saved note id and the 120 px offset are read after pause and stop.
        controller.pause().stop()
        val preferences = SharePreferenceController.getInstance(app)
        assertEquals(7L to 120, preferences.lastNoteId to preferences.lastScrollY)
    }

    @Test
    fun guideShowsOnceTitleTapScrollsToTopAndSwipeBeforeFirstShowsPrompt() {
        rule.server.serve(notes)
        val first = open(ContentActivityInfo(9, listOf(9, 8)))
        // The guide fragment appears on the first open; the last assertion shows it is missing on
        // a later one.
        assertNotNull(first.get().supportFragmentManager.findFragmentByTag("userGuideDialogFragment"))
        val scroll = first.page(9).findViewById<NestedScrollView>(R.id.nest_Scroll_view)
        scroll.scrollTo(0, 300)
        assertEquals(300, scroll.scrollY)
        first.get().findViewById<View>(R.id.titleTextView).performClick()
        // Tapping the title scrolls smoothly to the top, and computeScroll advances that scroll on
        // each poll.
        waitFor { scroll.computeScroll(); scroll.scrollY.takeIf { it == 0 } } // computeScroll: the frame draw that Robolectric skips

        val pager = first.get().findViewById<ViewPager2>(R.id.article_viewPager2)
        pager.beginFakeDrag()
        // Dragging 300 px to the right moves toward a page before the first, which shows
        // newArticlePrompt as a toast.
        pager.fakeDragBy(300f)
        pager.endFakeDrag()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.newArticlePrompt), (ShadowToast.getLatestToast().view as TextView).text.toString())
        // A second open in the same test finds the guide already seen, so there is no guide
        // fragment.
        assertNull(open(ContentActivityInfo(9, listOf(9))).get().supportFragmentManager.findFragmentByTag("userGuideDialogFragment"))
    }

    @Test
    fun fontSizeDialogPreviewsConfirmStoresAndCancelRestores() {
        rule.server.serve(notes)
        val controller = open(ContentActivityInfo(9, listOf(9)))
        val title = controller.page(9).text(R.id.content_title_text_view)
        fun dialog() = controller.get().findViewById<View>(R.id.text_size_image_view).performClick()
            .let { shadowOf(Looper.getMainLooper()).idle(); ShadowDialog.getLatestDialog() }
        var dialog = dialog()
        dialog.findViewById<View>(R.id.font_size_big_button).performClick()
        // Tapping a size previews it at once: BIG gives a 24 px title, and SMALL below gives 19,
        // before anything is confirmed.
        assertEquals(24f, title.textSize)
        dialog.findViewById<View>(R.id.popup_font_size_sure_button).performClick()
        assertEquals(FontSize.BIG, CustomConfig.instance.currentFontSize)
        // Confirming updates CustomConfig, stores the size name in the preferences and logs
        // ChangeFontsize with Setup=large.
        assertEquals("BIG", SharePreferenceController.getInstance(app).fontSize)
        assertTrue(logged("ChangeFontsize {Setup=large}"))

        dialog = dialog()
        dialog.findViewById<View>(R.id.font_size_small_button).performClick()
        assertEquals(19f, title.textSize)
        // Cancelling puts the confirmed BIG back on the page and leaves the config unchanged.
        dialog.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(24f, title.textSize)
        assertEquals(FontSize.BIG, CustomConfig.instance.currentFontSize)
    }

    @Test
    fun shareSendsShortLinkThroughChooserWithReceiverAndLogsEvent() {
        rule.server.serve(notes)
        val controller = open(ContentActivityInfo(8, listOf(8)))
        controller.page(8)
        controller.get().findViewById<View>(R.id.share_image_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent; its text is a short link whose link parameter is
        // itself a URL carrying nid=8.
        val link = Uri.parse(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("notes.dailynews.example", link.host)
        assertEquals("8", Uri.parse(link.getQueryParameter("link")).getQueryParameter("nid"))
        // Unwraps the RoboIntentSender to reach the PendingIntent through which the chooser
        // reports its result.
        val receiver = shadowOf((chooser.getParcelableExtra<android.content.IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER) as RoboIntentSender).pendingIntent)
        assertEquals(CustomBroadcastReceiver::class.java.name, receiver.savedIntent.component!!.className)
        assertTrue(receiver.flags and PendingIntent.FLAG_MUTABLE != 0) // the chooser fills in the chosen app
        assertTrue(logged("ClickShareArticle {Title=第八篇}"))
    }

    @Test
    fun failedLoadShowsToastAndCloses() {
        // With no notes served, the load fails, a netError toast shows and the activity finishes.
        rule.server.serve(emptyMap())
        val controller = open(ContentActivityInfo(3, listOf(3)))
        assertEquals(app.getString(R.string.netError), waitFor { ShadowToast.getTextOfLatestToast() })
        assertTrue(controller.get().isFinishing)
        // an error status too, whatever its body
        rule.server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse().setResponseCode(500).setBody(noteHtml(4, "錯誤", 0, "", ""))
        }
        val error = open(ContentActivityInfo(4, listOf(4)))
        // ShadowToast counts toasts across the whole test, so the second toast is this activity's.
        waitFor { ShadowToast.shownToastCount().takeIf { it == 2 } }
        assertTrue(error.get().isFinishing)
    }

    /** The model (URL) of the Glide request on [view]. */
    private fun glideModel(view: ImageView): Any? = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        .let { request -> request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request) }

    private fun viewer(intent: Intent) = Robolectric.buildActivity(ScalableImageDialogActivity::class.java, intent).setup().get()

    @Test
    fun imageViewerLoadsTheBigImageOnThatHostAndCloses() {
        val activity = Robolectric.setupActivity(androidx.fragment.app.FragmentActivity::class.java)
        // Clicking an ImageElement view starts ScalableImageDialogActivity, which loads the _o
        // variant on the same host, so 1.jpg becomes 1_o.jpg.
        ImageElement(Jsoup.parse("<img src=\"/cmstatic/notes/1.jpg\">").selectFirst("img")!!).genView(activity).performClick()
        val big = viewer(shadowOf(activity).nextStartedActivity)
        assertEquals("https://fsv.dailynews.example/cmstatic/notes/1_o.jpg", glideModel(big.findViewById(R.id.scalableImageView)))
        // A URL on another host is loaded unchanged.
        val other = viewer(ScalableImageDialogActivity.getIntent("https://o.example/a.png"))
        assertEquals("https://o.example/a.png", glideModel(other.findViewById(R.id.scalableImageView)))
        other.findViewById<View>(R.id.close_imageButton).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun scalableImageViewDragsAndPinchZooms() {
        val view = ScalableImageView(app, Robolectric.buildAttributeSet().build()).apply { layout(0, 0, 200, 100) }
        // Builds a MotionEvent with one pointer per x,y pair, feeds it to the view and returns the
        // view's bounds afterwards.
        fun touch(action: Int, vararg xy: Float) = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xy.size / 2,
            Array(xy.size / 2) { MotionEvent.PointerProperties().apply { id = it } },
            Array(xy.size / 2) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
            .let { view.onTouchEvent(it); listOf(view.left, view.top, view.right, view.bottom) }
        touch(MotionEvent.ACTION_DOWN, 50f, 50f)
        // Dragging from (50,50) to (60,70) shifts the 200 by 100 view by 10 and 20.
        assertEquals(listOf(10, 20, 210, 120), touch(MotionEvent.ACTION_MOVE, 60f, 70f))
        touch(MotionEvent.ACTION_UP, 60f, 70f)
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f, 0f, 100f, 0f)
        // Pointers 100 px apart spread to 150, a scale of 1.5. The view, centred at (110,70),
        // grows to 300 by 150, which gives -40,-5 to 260,145.
        assertEquals(listOf(-40, -5, 260, 145), touch(MotionEvent.ACTION_MOVE, 0f, 0f, 150f, 0f))
        assertEquals(listOf(-40, -5, 260, 145), touch(MotionEvent.ACTION_MOVE, 0f, 0f, 153f, 0f)) // 5 px or less: jitter
        // The ignored step to 153 keeps 150 as the reference, so 156 is measured from it. The
        // scale 1.04 turns 300 by 150 into 312 by 156 about the same centre, which gives -46,-8 to
        // 266,148.
        assertEquals(listOf(-46, -8, 266, 148), touch(MotionEvent.ACTION_MOVE, 0f, 0f, 156f, 0f)) // a slow pinch adds up
    }

    /**
     * Opens WebViewActivity through jumpFromStartNotify and returns it together with its WebView.
     */
    private fun web(url: String) = Robolectric.buildActivity(WebViewActivity::class.java, WebViewActivity.jumpFromStartNotify(app, url))
        .setup().get().let { it to it.findViewById<WebView>(R.id.webView) }

    @Test
    fun webPageOpensThroughAccessTokenLoginOrPlainWhenTokenFails() {
        // The token response is served first, and the page then loads through AccessTokenLogin
        // with both values form-encoded: + becomes %2B, and ?, = and / are escaped as well.
        rule.server.enqueue(MockResponse().setBody("{\"AccessToken\":\"a+b\"}"))
        val withToken = web("https://x.example/p?q=1").second
        assertEquals("https://www.dailynews.example/datasite/Ashx/AccessTokenLogin/AccessTokenLogin.ashx?action=login&accesstoken=a%2Bb" +
            "&redirect=https%3A%2F%2Fx.example%2Fp%3Fq%3D1", waitFor { shadowOf(withToken).lastLoadedUrl })
        rule.server.enqueue(MockResponse().setResponseCode(401))
        // A 401 for the token leaves the target URL loaded as given.
        assertEquals("https://x.example/p", web("https://x.example/p").second.let { waitFor { shadowOf(it).lastLoadedUrl } })
    }

    @Test
    fun webViewKeepsWebLinksFollowsIntentFallbackAndHandsOtherSchemesOut() {
        // The token request fails with 500, so the first load is the plain URL.
        rule.server.enqueue(MockResponse().setResponseCode(500))
        val (activity, webView) = web("https://x.example/")
        waitFor { shadowOf(webView).lastLoadedUrl }
        fun go(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // Returning false lets the WebView itself load http and https links.
        listOf("http://a.example/", "https://b.example/").forEach { assertFalse(it, go(it)) }
        assertTrue(go("market://details?id=x")) // the store app takes it
        assertEquals("market://details?id=x", shadowOf(activity).nextStartedActivity.dataString)
        // An intent: URL with browser_fallback_url loads the fallback in the WebView instead of
        // starting an activity.
        assertTrue(go("intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Ff.example%2F;end"))
        assertEquals("https://f.example/", shadowOf(webView).lastLoadedUrl)
        assertTrue(go("intent://scan/#Intent;scheme=zxing;end")) // without a fallback its app opens it
        assertEquals("zxing://scan/", shadowOf(activity).nextStartedActivity.dataString)
        val line = "line://msg/text/hi"
        // A scheme that no installed activity resolves is still consumed but starts nothing; once
        // a resolving activity is registered, the same URL is started.
        assertTrue(go(line) && shadowOf(activity).nextStartedActivity == null)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(line)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "jp.naver.line.android"; name = "L" } })
        assertTrue(go(line))
        assertEquals(line, shadowOf(activity).nextStartedActivity.dataString)
    }
}
