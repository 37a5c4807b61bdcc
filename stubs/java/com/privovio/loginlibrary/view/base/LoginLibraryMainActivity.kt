// Stand-in for the maker's login library screen: an account and password form built in code; LOGOUT clears the login and closes.
package com.privovio.loginlibrary.view.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.privovio.loginlibrary.module.callback.OnLoginResultListener
import com.privovio.loginlibrary.module.style.ForgotPasswordStyleSetting
import com.privovio.loginlibrary.module.style.LoginStyleSetting
import com.privovio.loginlibrary.module.style.RegisterStyleSetting
import com.privovio.loginlibrary.module.style.VerifyCodeStyleSetting
import com.privovio.loginlibrary.module.variable.LoginResultInfo
import com.privovio.loginlibrary.module.variable.MemberProfileData
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import java.util.UUID

class LoginLibraryMainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferenceManager = LoginLibrarySharedPreferenceManager.getInstance(this)

        //登出：清除 guid 與 token 後關閉
        if (intent.getStringExtra(EXTRA_ACTION) == LoginAction.LOGOUT.name) {
            preferenceManager.clearLogin()
            finish()
            return
        }

        val accountEditText = EditText(this).apply {
            hint = "帳號(電子信箱)"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setText(preferenceManager.getUserAccount())
        }
        val passwordEditText = EditText(this).apply {
            hint = "密碼"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val loginButton = Button(this).apply {
            text = "登入"
            setOnClickListener {
                login(accountEditText.text.toString().trim(), passwordEditText.text.toString())
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(accountEditText)
            addView(passwordEditText)
            addView(loginButton)
        })
    }

    /**
     * 儲存新的 guid 與 token，通知登入結果，開啟下一個畫面後關閉
     */
    private fun login(account: String, password: String) {
        when {
            account.isEmpty() -> Toast.makeText(this, "請輸入帳號", Toast.LENGTH_SHORT).show()
            password.isEmpty() -> Toast.makeText(this, "請輸入密碼", Toast.LENGTH_SHORT).show()
            else -> {
                // Any non-empty account and password are accepted, and the guid and token are
                // fresh random UUIDs, where the library's screen gets them from its login service.
                LoginLibrarySharedPreferenceManager.getInstance(this).saveLogin(
                    UUID.randomUUID().toString(), UUID.randomUUID().toString(), account, password
                )
                val profile = MemberProfileData(account.substringBefore('@'), null, DEFAULT_HEAD_IMAGE)
                intent.getParcelableExtra<OnLoginResultListener>(EXTRA_LISTENER)
                    ?.onLoginSuccessResult(LoginResultInfo(LoginType.EMAIL, account, profile))
                intent.getParcelableExtra<Intent>(EXTRA_NEXT_INTENT)?.let { startActivity(it) }
                finish()
            }
        }
    }

    /**
     * 組出開啟登入畫面的 Intent；樣式設定與舊資料(BackportSupport)替身不使用
     */
    class IntentBuilder(
        private val context: Context,
        private val nextIntent: Intent,
        backportSupport: BackportSupport
    ) {
        private var listener: OnLoginResultListener? = null
        private var loginAction = LoginAction.LOGIN

        fun setLoginStyleSetting(setting: LoginStyleSetting?) = this
        fun setRegisterStyleSetting(setting: RegisterStyleSetting?) = this
        fun setForgotPasswordStyleSetting(setting: ForgotPasswordStyleSetting?) = this
        fun setVerifyCodeStyleSetting(setting: VerifyCodeStyleSetting?) = this
        fun setLoginResultListener(listener: OnLoginResultListener) = apply { this.listener = listener }
        fun setLoginAction(action: LoginAction) = apply { loginAction = action }

        fun build(): Intent = Intent(context, LoginLibraryMainActivity::class.java)
            .putExtra(EXTRA_NEXT_INTENT, nextIntent)
            .putExtra(EXTRA_LISTENER, listener)
            .putExtra(EXTRA_ACTION, loginAction.name)

        /**
         * 舊版登入資料
         */
        class BackportSupport(
            val appId: Int,
            val serverUrl: String,
            val memberGuid: String,
            val authToken: String,
            val account: String,
            val password: String,
            val headIconPath: String
        )
    }

    companion object {
        private const val EXTRA_NEXT_INTENT = "login_library_next_intent"
        private const val EXTRA_LISTENER = "login_library_listener"
        private const val EXTRA_ACTION = "login_library_action"

        // 預設頭像(/head-icons/a數字.gif)，App 不會存下預設頭像
        private const val DEFAULT_HEAD_IMAGE = "https://api.dailynews.example/head-icons/a1.gif"
    }
}
