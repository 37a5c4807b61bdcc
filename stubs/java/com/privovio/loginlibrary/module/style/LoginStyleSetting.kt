// Stand-in for the maker's login library (LoginStyleSetting): the login page style; the stand-in form does not use the values.
package com.privovio.loginlibrary.module.style

/**
 * 登入頁樣式設定，值為資源 ID；替身登入畫面不套用樣式
 */
class LoginStyleSetting {

    /**
     * Each setter drops its argument, including the close flags, and build gives an empty setting,
     * while the library's builder keeps these values for its login and first-use pages.
     */
    class Builder {
        fun setBackgroundImgResId(resId: Int) = this
        fun setTopAppLogoImgResId(resId: Int) = this
        fun setPageCanClose(canClose: Boolean) = this
        fun setPageCloseIconDrawable(resId: Int) = this
        fun setEditTextBackgroundColor(resId: Int) = this
        fun setEditTextTextColor(resId: Int) = this
        fun setEditTextHintColorLogin(resId: Int) = this
        fun setEditTextBorderWidth(resId: Int) = this
        fun setEditTextLoginAccountStartNoInputDrawable(resId: Int) = this
        fun setEditTextLoginAccountStartActiveDrawable(resId: Int) = this
        fun setEditTextLoginPasswordStartNoInputDrawable(resId: Int) = this
        fun setEditTextLoginPasswordStartActiveDrawable(resId: Int) = this
        fun setForgotPasswordTextColor(resId: Int) = this
        fun setRememberTextColor(resId: Int) = this
        fun setLoginRememberPasswordSwitchOnBackground(resId: Int) = this
        fun setLoginRememberPasswordSwitchOffBackground(resId: Int) = this
        fun setRegistryTextColor(resId: Int) = this
        fun setLoginRequestButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder?) = this
        fun setFirstUseBackgroundResId(resId: Int) = this
        fun setFirstUseTopLogoImg(resId: Int) = this
        fun setFirstUseButtonStyleSetting(builder: ButtonStyleSetting.Builder?) = this
        fun setFirstUseHasAccountTextColor(resId: Int) = this
        fun setFirstUseCanClose(canClose: Boolean) = this
        fun setFirstUsePageCloseIconDrawable(resId: Int) = this

        fun build() = LoginStyleSetting()
    }
}
