/*
 * Builds the style objects the login library uses for its login, register, forgot-password and
 * verification-code screens. Each public property has a custom getter with no backing field, so
 * every read runs a fresh builder chain and returns a new object; LoginActivity reads each one
 * once. All values passed are Android resource IDs for colors, drawables and dimensions, not
 * resolved values. One private helper supplies the red button style, and every button setter gets
 * its own builder from it.
 */
package com.example.android_cmdailynews.loginpage

import com.privovio.loginlibrary.module.style.ButtonStyleSetting
import com.privovio.loginlibrary.module.style.ForgotPasswordStyleSetting
import com.privovio.loginlibrary.module.style.LoginStyleSetting
import com.privovio.loginlibrary.module.style.RegisterStyleSetting
import com.privovio.loginlibrary.module.style.VerifyCodeStyleSetting
import com.example.android_cmdailynews.R

/**
 * 登入頁面圖片、背景設置
 */
class LoginPageSetting {

    /**
     * 取得登入畫面設置
     *
     * @return LoginStyleSetting
     */
    val loginStyleSetting : LoginStyleSetting get() {
        // Covers the login screen and the first-use page shown to a member who is not logged in.
        // The login request button and the first-use button each get a separate builder from the
        // helper. Both pages can be closed with the same nav_icon_cancel drawable. The background
        // image setter receives a color resource, android.R.color.white. Edit text borders here
        // use loginPageEditTextBoardWidth, while the other screens use editTextBoardWidth.
        return LoginStyleSetting
            .Builder()
            //最外層背景圖顏色
            .setBackgroundImgResId(android.R.color.white)
            //頁首圖片
            .setTopAppLogoImgResId(R.drawable.img_login_logo)
            //當前頁面是否可以關閉
            .setPageCanClose(true)
            //關閉圖示
            .setPageCloseIconDrawable(R.drawable.nav_icon_cancel)
            //edittext的背景顏色
            .setEditTextBackgroundColor(R.color.colorLoginTextViewBackground)
            //edittext的文字顏色
            .setEditTextTextColor(R.color.colorLoginPageText)
            //edittext的hint的文字顏色
            .setEditTextHintColorLogin(R.color.colorLoginTextViewHint)
            //edittext的框框的寬度
            .setEditTextBorderWidth(R.dimen.loginPageEditTextBoardWidth)
            //登入頁面帳號框左方塊(icon)非輸入狀態
            .setEditTextLoginAccountStartNoInputDrawable(R.drawable.icon_person)
            //登入頁面帳號框左方塊(icon)輸入狀態
            .setEditTextLoginAccountStartActiveDrawable(R.drawable.user_font_awesome)
            //登入頁面密碼框左方塊(icon)非輸入狀態
            .setEditTextLoginPasswordStartNoInputDrawable(R.drawable.icon_login_key)
            //登入頁面密碼框左方塊(icon)輸入狀態
            .setEditTextLoginPasswordStartActiveDrawable(R.drawable.vpn_key_material)
            //忘記密碼文字顏色
            .setForgotPasswordTextColor(R.color.colorLoginPageText)
            //記住密碼文字顏色
            .setRememberTextColor(R.color.colorLoginPageText)
            //記住密碼開關開啟
            .setLoginRememberPasswordSwitchOnBackground(R.drawable.btn_login_switchon)
            //記住密碼開關關閉
            .setLoginRememberPasswordSwitchOffBackground(R.drawable.btn_login_switchoff)
            //註冊文字顏色
            .setRegistryTextColor(R.color.colorLoginPageText)
            //登入的按鈕樣式
            .setLoginRequestButtonStyleSettingBuilder(getLoginPageButtonStyleSettingBuilder())
            //會員未登入下，最上方畫面背景顏色
            .setFirstUseBackgroundResId(android.R.color.white)
            //會員未登入下，最上方畫面圖片
            .setFirstUseTopLogoImg(R.drawable.icon_member_big)
            //會員未登入下，登入按鈕樣式
            .setFirstUseButtonStyleSetting(getLoginPageButtonStyleSettingBuilder())
            //會員未登入下，"已經有帳號"文字顏色
            .setFirstUseHasAccountTextColor(R.color.colorAppRed)
            //會員未登入下，是否可以退出
            .setFirstUseCanClose(true)
            //會員未登入是否可以退出之下，關閉圖示
            .setFirstUsePageCloseIconDrawable(R.drawable.nav_icon_cancel)
            .build()
    }

    /**
     * 取得登入頁面按鈕樣式設置(輔助函式)
     *
     * @return ButtonStyleSetting.Builder
     */
    private fun getLoginPageButtonStyleSettingBuilder(): ButtonStyleSetting.Builder? {
        // Returns an unbuilt Builder that each caller passes to a button setter on its own screen.
        // Every call creates a new Builder, so screens never share one instance. Enabled buttons
        // are colorAppRed with white text, and touched buttons keep white text on
        // colorButtonActiveBackground. Disabled buttons use the unable colors. The border width
        // reuses the login page edit text dimension for buttons on every screen.
        return ButtonStyleSetting
            .Builder()
            //可使用但未觸控事件時背景顏色
            .setEnableBackgroundColor(R.color.colorAppRed)
            //按鈕觸控中背景顏色
            .setActiveBackgroundColor(R.color.colorButtonActiveBackground)
            //按鈕不可用背景顏色
            .setUnableBackgroundColor(R.color.colorButtonUnableBackground)
            //可使用但未觸控事件時文字顏色
            .setEnableTextColor(android.R.color.white)
            //按鈕觸控中文字顏色
            .setActiveTextColor(android.R.color.white)
            //按鈕不可用文字顏色
            .setUnableTextColor(R.color.colorButtonUnableText)
            //按鈕邊框的寬度
            .setBorderWidth(R.dimen.loginPageEditTextBoardWidth)
    }

    /**
     * 取得註冊頁面設置
     *
     * @return RegisterStyleSetting
     */
    val registerStyleSetting : RegisterStyleSetting? get() {
        // Styles the register screen. Invalid input is shown with colorEditTextInvalid on both the
        // edit text border and its message bubble. The title uses titleEssay, as on the
        // forgot-password and verify-code screens. The country code colors match those on the
        // forgot-password screen. The register or next-step button uses a builder from the shared
        // helper.
        return RegisterStyleSetting.Builder()
            //初始化最上方"歡迎加入"等文字顏色
            .setTitleTextColor(R.color.titleEssay)
            //初始化背景顏色
            .setBackgroundColor(android.R.color.white)
            //初始化國碼文字顏色
            .setCountryCodeTextColor(R.color.colorCountryCodeText)
            //初始化國碼分隔線顏色
            .setCountryCodeSeparateLineColor(R.color.colorCountryCodeSeparateLine)
            //初始化edittext中title的數據文字顏色
            .setEditTextTitleInfoTextColor(R.color.colorLoginPageText)
            //初始化edittext中的資料的文字顏色
            .setEditTextTextColor(R.color.colorLoginPageText)
            //初始化edittext中hint的文字顏色
            .setEditTextHintTextColor(R.color.colorLoginTextViewHint)
            //初始化edittext的框框顏色
            .setEditTextBorderColor(R.color.colorLoginPageText)
            //初始化edittext的框框的寬度
            .setEditTextBorderWidth(R.dimen.editTextBoardWidth)
            //edittext的背景顏色
            .setEditTextBackgroundColor(android.R.color.white)
            //edittext的輸入資料不合法狀態邊框顏色
            .setEditTextInvalidBorderColor(R.color.colorEditTextInvalid)
            //edittext的輸入資料不合法狀態文字氣泡顏色
            .setEditTextInvalidTextColor(R.color.colorEditTextInvalid)
            //註冊或下一步按鈕樣式
            .setRegisterButtonStyleSettingBuilder(getLoginPageButtonStyleSettingBuilder())
            //分隔線顏色
            .setSeparateLineColor(R.color.colorLoginPageText)
            //分隔文字顏色
            .setSeparateTextColor(R.color.colorLoginPageText)
            //底部政策更新文字顏色
            .setPolicyTextColor(R.color.colorLoginPageText)
            .build()
    }

    /**
     * 取得忘記密碼頁面設置
     *
     * @return ForgotPasswordStyleSetting
     */
    val forgotPasswordStyleSetting : ForgotPasswordStyleSetting? get() {
        // Styles the forgot-password screen, which switches between cellphone and email tabs. The
        // tab indicator and tab border use colorAppRed, and the chosen tab's text uses
        // colorSelectedTabText. The unselected tab gets a white background with
        // colorUnselectedTabText. Edit text border, text, hint and background repeat the register
        // screen's values, so keep the two aligned when changing either.
        return ForgotPasswordStyleSetting.Builder()
            //最上方Title文字顏色
            .setTitleColor(R.color.titleEssay)
            //背景顏色
            .setBackgroundColor(android.R.color.white)
            //"請輸入您的號碼..."的文字顏色
            .setPageInfoTextColor(R.color.colorLoginPageText)
            //電話及信箱按鈕間的下方條塊
            .setTabIndicatorColor(R.color.colorAppRed)
            //電話及信箱按鈕被選到文字顏色
            .setSelectedTabTextColor(R.color.colorSelectedTabText)
            //電話及信箱按鈕未被選到背景顏色
            .setUnselectedTabBackground(android.R.color.white)
            //電話及信箱按鈕未被選到文字顏色
            .setUnselectedTabTextColor(R.color.colorUnselectedTabText)
            //電話及信箱按按鈕邊框顏色
            .setTabBorderColor(R.color.colorAppRed)
            //電話及信箱按按鈕邊框寬度
            .setTabBorderWidth(R.dimen.editTextBoardWidth)
            //edittext的hint的文字顏色
            .setEditTextHintTextColor(R.color.colorLoginTextViewHint)
            //edittext文字顏色
            .setEditTextTextColor(R.color.colorLoginPageText)
            //edittext邊框顏色
            .setEditTextBorderColor(R.color.colorLoginPageText)
            //edittext邊框寬度
            .setEditTextBorderWidth(R.dimen.editTextBoardWidth)
            //edittext背景顏色
            .setEditTextBackgroundColor(android.R.color.white)
            //國碼文字顏色
            .setCountryCodeTextColor(R.color.colorCountryCodeText)
            //國碼輸入框與電話號碼輸入框分割線顏色
            .setCountryCodeSeparateLineColor(R.color.colorCountryCodeSeparateLine)
            //"下一步"按鈕的樣式
            .setNextStepButtonStyleSettingBuilder(
                getLoginPageButtonStyleSettingBuilder()
            )
            .build()
    }

    /**
     * 取得驗證碼頁面設置
     *
     * @return VerifyCodeStyleSetting
     */
    val verifyCodeStyleSetting : VerifyCodeStyleSetting? get() {
        // Styles the verification-code screen and the success page shown after a password change.
        // The resend text is colorAppRed when the button is enabled and uses the hint color while
        // the countdown is still running. The countdown text itself also uses the hint color. Two
        // separate helper builders style the next-step button and the back-to-login button on the
        // success page.
        return VerifyCodeStyleSetting.Builder()
            //最上方Title文字顏色
            .setTitleTextColor(R.color.titleEssay)
            //背景顏色
            .setBackgroundColor(android.R.color.white)
            //驗證碼倒數時間的文字顏色
            .setVerifyCodeDurationTextColor(R.color.colorLoginTextViewHint)
            //"驗證碼已寄給您"的文字顏色
            .setVerifyCodeSendHasDoneInfoTextColor(R.color.colorLoginPageText)
            //手機號碼文字顏色
            .setCellphoneTextColor(R.color.colorAppRed)
            //"請輸入驗證碼:"文字顏色
            .setEditTextInputInfoTextColor(R.color.colorLoginPageText)
            //edittext背景顏色
            .setEditTextBackgroundColor(android.R.color.white)
            //edittext文字顏色
            .setEditTextTextColor(R.color.colorLoginPageText)
            //edittext的hint的文字顏色
            .setEditTextHintTextColor(R.color.colorLoginTextViewHint)
            //edittext邊框顏色
            .setEditTextBorderColor(R.color.colorLoginPageText)
            //edittext邊框寬度
            .setEditTextBorderWidth(R.dimen.editTextBoardWidth)
            //"重新發送"的文字顏色(按鈕可用)
            .setResendButtonEnableTextColor(R.color.colorAppRed)
            //"重新發送"的文字顏色(按鈕未倒數完時)
            .setResendButtonUnableTextColor(R.color.colorLoginTextViewHint)
            //驗證碼頁面"下一步"按鈕的樣式
            .setRequestButtonStyleSettingBuilder(
                getLoginPageButtonStyleSettingBuilder()
            )
            //"密碼變更成功，請重新登入"的文字顏色
            .setVerifySuccessInfoTextColor(R.color.colorLoginPageText)
            //密碼變更成功，頁面"回到登入"按鈕的樣式
            .setSuccessAndUseAppButtonStyleSettingBuilder(
                getLoginPageButtonStyleSettingBuilder()
            )
            .build()
    }
}
