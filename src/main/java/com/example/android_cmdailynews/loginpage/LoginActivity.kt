/*
 * Launches the login library's main screen and finishes itself right away. It reads saved member
 * credentials and the head icon path from SharePreferenceController, the app ID from CustomConfig
 * and the server URL from resources. It then applies the four screen styles from LoginPageSetting
 * and attaches a DailyNewsLoginResultListener, which writes results back into the same
 * preferences. MemberActivity is handed over as the follow-up intent.
 */
package com.example.android_cmdailynews.loginpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.privovio.loginlibrary.view.base.LoginLibraryMainActivity
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.memberpage.MemberActivity
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig

/**
 * 自定義登入Activity，繼承AppCompatActivity
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //先取得sharedPreferencesController物件
        val sharedPreferencesController = SharePreferenceController.getInstance(this)

        //設置登入畫面的樣式
        val styleSetting = LoginPageSetting()

        // The second argument is the MemberActivity Intent given to the builder. build() produces
        // the Intent that startActivity launches.
        startActivity(LoginLibraryMainActivity.IntentBuilder(this,
            Intent(this@LoginActivity, MemberActivity::class.java),
            LoginLibraryMainActivity.IntentBuilder.BackportSupport(
                //填入AppID
                appId = CustomConfig.instance.appId,
                //伺服器網址
                serverUrl = resources.getString(R.string.serverUrl),
                //取得會員資料數據
                memberGuid = sharedPreferencesController.memberGuid,
                authToken = sharedPreferencesController.authToken,
                account = sharedPreferencesController.userAccount,
                password = sharedPreferencesController.userPassword,
                headIconPath = sharedPreferencesController.headerImagePath
            )
        ).setLoginStyleSetting(styleSetting.loginStyleSetting)
            .setRegisterStyleSetting(styleSetting.registerStyleSetting)
            .setForgotPasswordStyleSetting(styleSetting.forgotPasswordStyleSetting)
            .setVerifyCodeStyleSetting(styleSetting.verifyCodeStyleSetting)
            //登入過程的回傳資料
            .setLoginResultListener(DailyNewsLoginResultListener())
            .build())

        //此畫面只負責開啟登入流程，開啟後直接關閉
        finish()
    }

    companion object {
        /**
         * Builds an explicit Intent with no extras, since onCreate reads everything it needs from
         * preferences, config and resources.
         */
        fun getLoginActivityIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }
}
