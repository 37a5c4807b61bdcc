/*
 * Robolectric tests of the login flow, checking what gets stored and what opens next.
 * LoginActivity only starts the login library's main activity and finishes. The library's form is
 * then filled and submitted against the mock server, and the results appear in both the library's
 * and the app's preferences before MemberActivity opens. A second test passes
 * DailyNewsLoginResultListener results of several login types directly and checks which profile
 * fields each one overwrites.
 */
package com.example.android_cmdailynews.loginpage

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.memberpage.MemberActivity
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.privovio.loginlibrary.module.variable.LoginResultInfo
import com.privovio.loginlibrary.module.variable.MemberProfileData
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = MockServerRule()

    /**
     * A getter, not a stored value, so each read asks SharePreferenceController for the instance
     * belonging to the current test's application.
     */
    private val prefs get() = SharePreferenceController.getInstance(RuntimeEnvironment.getApplication())

    @Test
    fun loginOpensTheLibraryWhoseLoginStoresTheMemberAndOpensMember() {
        // setup() runs create, start and resume; by then the activity is already finishing, having
        // done nothing but start the library.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(login.isFinishing)
        val libraryIntent = shadowOf(login).nextStartedActivity
        assertEquals(LoginLibraryMainActivity::class.java.name, libraryIntent.component!!.className)

        val library = Robolectric.buildActivity(LoginLibraryMainActivity::class.java, libraryIntent).setup().get()
        // The form is reached by position: the content view's first child is a LinearLayout
        // holding the e-mail field, the password field and the submit button in that order, and
        // any layout change breaks these casts.
        val form = library.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (form.getChildAt(0) as EditText).setText("amy@example.com")
        (form.getChildAt(1) as EditText).setText("secret")
        (form.getChildAt(2) as Button).performClick()

        val loginPrefs = LoginLibrarySharedPreferenceManager.getInstance(library)
        assertTrue(loginPrefs.memberGuid.isNotEmpty() && loginPrefs.authToken.isNotEmpty())
        assertEquals("amy", prefs.nickname)
        assertEquals("amy@example.com", prefs.email)
        // the library's default gif avatar is not kept
        assertEquals("", prefs.headerImagePath)
        // An e-mail login is not a Facebook login, so the flag stays false.
        assertFalse(prefs.isFbLogin)
        assertEquals(MemberActivity::class.java.name, shadowOf(library).nextStartedActivity.component!!.className)
        assertTrue(library.isFinishing)
    }

    @Test
    fun resultTypesDecideWhatIsSaved() {
        // The listener is used without an activity; the calls run in sequence and each assertion
        // sees what the earlier calls stored.
        val listener = DailyNewsLoginResultListener()
        listener.onLoginSuccessResult(LoginResultInfo(LoginType.FACEBOOK_LOGIN, "fbAccount",
            MemberProfileData("Fb", "fb@example.com", "https://img.example/fb_normal.jpg")))
        assertEquals(listOf("Fb", "fb@example.com", "https://img.example/fb_normal.jpg", true),
            listOf(prefs.nickname, prefs.email, prefs.headerImagePath, prefs.isFbLogin))

        listener.onLoginSuccessResult(LoginResultInfo(LoginType.FACEBOOK_REGISTER, "fbAccount",
            MemberProfileData("Fb2", null, "https://img.example/head-icons/a12.gif")))
        // no Facebook e-mail stores an empty one
        assertEquals("", prefs.email)

        // The Facebook registration's gif avatar was stored, while this cellphone login's gif is
        // dropped. The expected picture is therefore a12.gif, not a3.gif, and the account string
        // becomes the stored e-mail.
        listener.onLoginSuccessResult(LoginResultInfo(LoginType.CELLPHONE, "0912345678",
            MemberProfileData("Phone", null, "https://img.example/head-icons/a3.gif")))
        // a default avatar keeps the stored picture
        assertEquals(listOf("Phone", "0912345678", "https://img.example/head-icons/a12.gif", false),
            listOf(prefs.nickname, prefs.email, prefs.headerImagePath, prefs.isFbLogin))
    }
}
