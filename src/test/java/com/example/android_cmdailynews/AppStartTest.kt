/*
 * Checks what CustomApplication sets up when Robolectric creates it: the Koin definitions, the
 * stored font size in CustomConfig and the member parameter, and that StartLogoActivity opens.
 * Koin is stopped after each test, because starting it a second time in the same process fails.
 */
package com.example.android_cmdailynews

import com.example.android_cmdailynews.application.CustomApplication
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController
import com.example.android_cmdailynews.startpage.StartLogoActivity
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.notification.service.NotificationWeb
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun applicationStartsKoinAndStartLogoActivityOpens() {
        val app = RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        assertNotNull(koin.get<NotificationWeb>())
        assertNotNull(koin.get<LoginLibrarySharedPreferenceManager>())
        assertEquals(FontSizeController.FontSize.MID, CustomConfig.instance.currentFontSize)
        assertEquals(app, CustomApplication.instance)

        val activity = Robolectric.buildActivity(StartLogoActivity::class.java).setup().get()
        assertNotNull(activity.window.decorView)
    }

    @Test
    fun storedFontSizeIsAppliedAndMemberParamFollowsTheLogin() {
        val app = RuntimeEnvironment.getApplication() as CustomApplication
        // Before any login, guid and token are empty; after saveLogin the same lookup returns the
        // saved values. This means the definition reads the login storage on each get instead of
        // keeping one instance.
        assertEquals(MemberApiParam(34, "", ""), GlobalContext.get().get<MemberApiParam>())
        LoginLibrarySharedPreferenceManager.getInstance(app).saveLogin("guid-1", "token-1", "a", "p")
        assertEquals(MemberApiParam(34, "guid-1", "token-1"), GlobalContext.get().get<MemberApiParam>())

        SharePreferenceController.getInstance(app).fontSize = "BIG"
        // Koin must be stopped before onCreate runs again; that run reads the stored "BIG" into
        // CustomConfig.
        stopKoin()
        app.onCreate()
        assertEquals(FontSizeController.FontSize.BIG, CustomConfig.instance.currentFontSize)
        // CustomConfig.instance outlives the test, so the default size is put back for the tests
        // that follow.
        CustomConfig.instance.currentFontSize = FontSizeController.FontSize.MID
    }
}
