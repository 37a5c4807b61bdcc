/*
 * Click handler for logging out. It builds a login-library intent in logout mode, seeded with the
 * app id, the server URL and the stored member data, styled by LoginPageSetting and reporting to
 * DailyNewsLoginResultListener. It then blanks the cached profile fields, starts that intent and
 * finishes the current screen.
 */
package com.example.android_cmdailynews.memberpage

import android.app.Activity
import android.content.Intent
import android.view.View

import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginAction
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.loginpage.DailyNewsLoginResultListener
import com.example.android_cmdailynews.loginpage.LoginPageSetting
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig

internal object LogoutClick : (View?) -> Unit {
    override fun invoke(view: View?) {
        view?.let {view->
            view.context?.apply {
                val sharePreferenceController = SharePreferenceController.getInstance(this)
                val loginPageSetting = LoginPageSetting()

                // The second intent targets MemberActivity, and the backport bundle passes the
                // stored guid, auth token, account, password and notification token read from
                // SharePreferenceController.
                val loginIntent = LoginLibraryMainActivity.IntentBuilder(
                    this,
                    Intent(this, MemberActivity::class.java),
                    LoginLibraryMainActivity.IntentBuilder.BackportSupport(
                        CustomConfig.instance.appId,
                        getString(R.string.serverUrl),
                        sharePreferenceController.memberGuid,
                        sharePreferenceController.authToken, sharePreferenceController.userAccount ,
                        sharePreferenceController.userPassword,
                        sharePreferenceController.notificationToken
                    )
                )
                    .setLoginStyleSetting(loginPageSetting.loginStyleSetting)
                    .setRegisterStyleSetting(loginPageSetting.registerStyleSetting)
                    .setForgotPasswordStyleSetting(loginPageSetting.forgotPasswordStyleSetting)
                    .setVerifyCodeStyleSetting(loginPageSetting.verifyCodeStyleSetting)
                    .setLoginResultListener(DailyNewsLoginResultListener())
                    .setLoginAction(LoginAction.LOGOUT)
                    .build()

                // Only the displayed profile fields are cleared here; the credentials stay in
                // preferences and were handed to the login library above.
                sharePreferenceController.email = ""
                sharePreferenceController.nickname = ""
                sharePreferenceController.headerImagePath = ""

                // The context must be an Activity or the cast throws; finishing after starting the
                // intent removes the member page from behind the logout flow.
                startActivity(loginIntent)
                (this as Activity).finish()
            }
        }
    }
}
