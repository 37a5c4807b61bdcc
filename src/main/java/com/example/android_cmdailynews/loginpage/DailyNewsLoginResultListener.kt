/*
 * Saves the signed-in member's profile to the app's shared preferences when the login library
 * reports a successful login, and does nothing on every other login-flow callback. Facebook login
 * types store the nickname, the Facebook email, the head image path and a Facebook flag. Cellphone
 * and email types store the nickname, use the account as the email and clear the flag. Parceling
 * writes one marker int, so the receiving side builds a new instance that fetches the preference
 * singleton again.
 */
package com.example.android_cmdailynews.loginpage

import android.os.Parcel
import android.os.Parcelable
import com.privovio.loginlibrary.module.callback.OnLoginResultListener
import com.privovio.loginlibrary.module.variable.LoginResultInfo
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ErrorCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.example.android_cmdailynews.application.CustomApplication
import com.example.android_cmdailynews.sharepreference.SharePreferenceController

/**
 * 登入過程的回傳資料
 */
class DailyNewsLoginResultListener : OnLoginResultListener {
    /**
     * SharePreferenceController Object
     */
    private val sharedPreferences: SharePreferenceController =
        SharePreferenceController.getInstance(CustomApplication.instance)

    /**
     * 登入成功回傳的所有資訊
     *
     * @param resultInfo 登入成功會員所有資訊
     */
    override fun onLoginSuccessResult(resultInfo: LoginResultInfo) {
        //記錄memberInfo資訊至SharePreference
        when (resultInfo.loginType) {
            //臉書登入
            LoginType.FACEBOOK_REGISTER,
            LoginType.FACEBOOK_LOGIN,
            LoginType.AUTO_FACEBOOK -> {
                // Only Facebook, cellphone and email types write fields here. Any other LoginType
                // falls into the empty else branch and leaves stored values untouched, but the
                // head image check below still runs for it.
                sharedPreferences.nickname = resultInfo.memberProfileData.nickName
                // A missing Facebook email is stored as an empty string.
                sharedPreferences.email = resultInfo.memberProfileData.fbEmail ?: ""
                sharedPreferences.headerImagePath = resultInfo.memberProfileData.headImagePath
                sharedPreferences.isFbLogin = true
            }
            //手機號碼或信箱登入
            LoginType.TO_REGISTER_CELLPHONE,
            LoginType.CELLPHONE,
            LoginType.AUTO_CELLPHONE,
            LoginType.TO_REGISTER_EMAIL,
            LoginType.EMAIL,
            LoginType.AUTO_EMAIL -> {
                sharedPreferences.nickname = resultInfo.memberProfileData.nickName
                sharedPreferences.email = resultInfo.account
                sharedPreferences.isFbLogin = false
            }
            else -> {
            }
        }
        //頭像路徑不是預設頭像(/head-icons/a數字.gif)時才存檔
        val headImagePath = resultInfo.memberProfileData.headImagePath
        // containsMatchIn with the trailing $ matches any path that ends in /head-icons/a, then
        // digits, then .gif. For example, "/head-icons/a12.gif" is skipped and "/upload/me.jpg" is
        // saved. Facebook types already stored the path above, so for them a default path stays
        // stored.
        if (!"/head-icons/a[0-9]+\\.gif$".toRegex().containsMatchIn(headImagePath)) {
            sharedPreferences.headerImagePath = headImagePath
        }
    }

    /**
     * 登入過程回傳的錯誤資訊
     *
     * @param type [LoginType]
     * @param isSuccess 成功與否
     * @param error 錯誤資訊
     * @param apiAction [ApiAction]
     */
    override fun onLoginComplete(type: LoginType, isSuccess: Boolean, error: ErrorCode?, apiAction: ApiAction?) {
    }

    /**
     * 未登入狀態點選離開註冊頁面
     *
     *  未登入狀態下會直接離開登入頁
     */
    override fun onFirstGoToBlankLoginPage() {
    }

    /**
     * 未登入狀態點選去註冊時回調
     */
    override fun onNewGoToRegistryPage() {
    }

    /**
     * 已經登入狀態點選換帳號時回調
     */
    override fun onHomeGoToLogin() {
    }

    /**
     * 已經登入狀態點選註冊新帳號時回調
     */
    override fun onHomeGoToRegistry() {
    }

    /**
     * 點選忘記密碼時會回調，不需實作
     */
    override fun onGoToForgotPassword() {
    }

    /**
     * 初次啟動App，未選帳號及選擇建立新帳號時回調
     */
    override fun onFirstUseApp() {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<DailyNewsLoginResultListener> {
        override fun createFromParcel(parcel: Parcel): DailyNewsLoginResultListener? {
            // Any non-zero marker yields a new listener and zero yields null. writeToParcel always
            // writes 1.
            return if (parcel.readInt() != 0) DailyNewsLoginResultListener() else null
        }

        override fun newArray(size: Int): Array<DailyNewsLoginResultListener?> {
            return arrayOfNulls(size)
        }
    }

}
