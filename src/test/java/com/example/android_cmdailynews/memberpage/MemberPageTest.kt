/*
 * Robolectric tests of the member page and the pages it opens: the row list and what each row
 * starts, logout, the font-size page, and the web page that loads an article through an
 * access-token URL. Each test seeds SharePreferenceController before building an activity. It then
 * clicks views by their position in the RecyclerView and reads the intents that Robolectric
 * records as started.
 */
package com.example.android_cmdailynews.memberpage

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.R
import android.webkit.WebView
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController.FontSize
import com.example.android_cmdailynews.profilepage.ProfileActivity
import com.example.android_cmdailynews.utils.CustomConfig
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import okhttp3.mockwebserver.MockResponse
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class MemberPageTest {
    @get:Rule
    val rule = MockServerRule()

    private val prefs get() = SharePreferenceController.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Collects, depth first in child order, the non-empty text of every visible TextView under
     * view. Visibility is checked only on the TextView itself, not on its parents.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.visibility == View.VISIBLE }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun memberPageShowsTheMemberAndItsRowsOpenTheirPages() {
        prefs.nickname = "Amy"
        prefs.email = "amy@example.com"
        // The controller is kept so the same activity can be paused and resumed at the end.
        val controller = Robolectric.buildActivity(MemberActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        // Row 0 yields both name and e-mail, and row 10 yields both its label and the version. The
        // labels therefore map to RecyclerView positions 0 to 11 in this order, which the clicks
        // below rely on: 2 font size, 4 to 6 articles, 7 rating, 8 contact, 9 share, 10 version,
        // 11 logout.
        assertEquals(listOf("Amy", "amy@example.com", "一般設定", "文章字體大小", "關於我們", "服務條款", "隱私權政策",
            "著作權聲明", "給我們評分", "聯絡我們", "分享給好友", "版本資訊", "$versionName (2021.04.13.13.47)", "登出"), texts(list))
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Clicks the row at position and returns the started intent read from the application's
        // shadow. waitFor repeats the read until one is recorded, so a start that happens after
        // the click returns is still caught.
        fun click(position: Int): Intent {
            list.getChildAt(position).performClick()
            return waitFor { app.nextStartedActivity }
        }
        assertEquals(FontSizeActivity::class.java.name, click(2).component!!.className)
        for ((position, url) in listOf(4 to R.string.serviceArticleUrl, 5 to R.string.privacyArticleUrl, 6 to R.string.copyrightArticleUrl)) {
            val web = click(position)
            assertEquals(WebActivity::class.java.name, web.component!!.className)
            // The title extra must equal the row's own label.
            assertEquals(texts(list.getChildAt(position))[0], web.getStringExtra("titleKey"))
            assertEquals(activity.getString(url), web.getStringExtra("urlKey"))
        }
        assertEquals("market://details?id=${activity.packageName}", click(7).dataString)
        // checkActivities(true) makes Robolectric throw when an intent matches no activity. The
        // second rating click passing without an exception shows the page copes with a missing
        // store; false then restores the default.
        app.checkActivities(true) // no app store: nothing opens
        list.getChildAt(7).performClick()
        app.checkActivities(false)
        assertEquals("https://line.me/R/ti/p/%40exampleaccount", click(8).dataString)
        // Position 9 wraps the share intent in a chooser; only the shared text's http prefix is
        // checked.
        val chooser = click(9)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("http"))
        // The version row is expected to start nothing.
        list.getChildAt(10).performClick()
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        activity.findViewById<View>(R.id.edit_textView).performClick()
        assertEquals(ProfileActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // the header follows the stored profile on return
        prefs.nickname = "Bea"
        // Pausing and resuming the same controller makes the header re-read the stored nickname;
        // the block yields null until row 0 shows "Bea".
        controller.pause().resume()
        assertEquals("Bea", waitFor { texts(list)[0].takeIf { it == "Bea" } })
    }

    @Test
    fun logoutClearsTheProfileAndOpensTheLibrarysLogout() {
        val loginPrefs = LoginLibrarySharedPreferenceManager.getInstance(RuntimeEnvironment.getApplication())
        loginPrefs.saveLogin("guid", "token", "amy@example.com", "pw")
        prefs.nickname = "Amy"
        prefs.email = "amy@example.com"
        prefs.headerImagePath = "https://img.example/amy.jpg"
        val activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        // Position 11 is the logout row.
        activity.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(11).performClick()

        assertEquals(listOf("", "", ""), listOf(prefs.email, prefs.nickname, prefs.headerImagePath))
        assertTrue(activity.isFinishing)
        val logout = shadowOf(activity).nextStartedActivity
        // The app's own fields are cleared at once, but the library's login stays until its main
        // activity handles the logout intent.
        assertTrue(loginPrefs.memberGuid.isNotEmpty())
        Robolectric.buildActivity(LoginLibraryMainActivity::class.java, logout).setup()
        assertEquals(listOf("", ""), listOf(loginPrefs.memberGuid, loginPrefs.authToken))
    }

    @Test
    fun fontSizeChoiceIsPreviewedSavedAndKept() {
        try {
            val activity = Robolectric.buildActivity(FontSizeActivity::class.java).setup().get()
            val title = activity.findViewById<TextView>(R.id.articleTitleTextView)
            val text = activity.findViewById<TextView>(R.id.articleTextView)
            // Sizes are the pixel values Robolectric reports. Medium gives title 22 and body 21,
            // big gives 24 and 24, small gives 19 and 18.
            assertEquals(listOf(22f, 21f), listOf(title.textSize, text.textSize))
            activity.findViewById<View>(R.id.font_size_big_button).performClick()
            assertEquals(listOf(24f, 24f), listOf(title.textSize, text.textSize))
            activity.findViewById<View>(R.id.font_size_small_button).performClick()
            assertEquals(listOf(19f, 18f), listOf(title.textSize, text.textSize))
            // The choice goes both to the CustomConfig singleton and to the preferences as the
            // enum name, and a reopened page selects the matching button.
            assertEquals(FontSize.SMALL, CustomConfig.instance.currentFontSize)
            assertEquals("SMALL", prefs.fontSize)
            val reopened = Robolectric.buildActivity(FontSizeActivity::class.java).setup().get()
            assertTrue(reopened.findViewById<View>(R.id.font_size_small_button).isSelected)
        } finally {
            // CustomConfig.instance outlives the test, so the size is put back to MID whether or
            // not the assertions pass.
            CustomConfig.instance.currentFontSize = FontSize.MID
        }
    }

    @Test
    fun articlePageLoadsTheAccessTokenUrl() {
        // The access-token reply carries a token with a space in it, to check encoding.
        rule.server.enqueue(MockResponse().setBody("{\"AccessToken\":\"a b\"}"))
        val intent = WebActivity.jumpToWebActivity(RuntimeEnvironment.getApplication(), "服務條款", "https://x.example/terms")
        val activity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("服務條款", activity.findViewById<TextView>(R.id.titleTextView).text.toString())
        val webView = shadowOf(activity.findViewById<WebView>(R.id.web_view))
        val url = waitFor { webView.lastLoadedUrl }
        // The URL ends with the token form-encoded (the space as +), followed by the target URL
        // percent-encoded as redirect. The message shows the actual URL on failure.
        assertTrue(url, url.endsWith("accesstoken=a+b&redirect=https%3A%2F%2Fx.example%2Fterms"))
        // The only request recorded is the access-token call.
        assertEquals("/common/accesstoken", rule.takeCall().path)
    }
}
