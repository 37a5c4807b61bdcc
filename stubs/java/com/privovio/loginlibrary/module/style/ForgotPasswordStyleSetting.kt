// Stand-in for the maker's login library (ForgotPasswordStyleSetting): the forgot-password page style; the stand-in form does not use the values.
package com.privovio.loginlibrary.module.style

/**
 * 忘記密碼頁樣式設定，值為資源 ID；替身登入畫面不套用樣式
 */
class ForgotPasswordStyleSetting {

    /**
     * Each setter drops its argument and build gives an empty setting, while the library's builder
     * keeps the values for its page.
     */
    class Builder {
        fun setTitleColor(resId: Int) = this
        fun setBackgroundColor(resId: Int) = this
        fun setPageInfoTextColor(resId: Int) = this
        fun setTabIndicatorColor(resId: Int) = this
        fun setSelectedTabTextColor(resId: Int) = this
        fun setUnselectedTabBackground(resId: Int) = this
        fun setUnselectedTabTextColor(resId: Int) = this
        fun setTabBorderColor(resId: Int) = this
        fun setTabBorderWidth(resId: Int) = this
        fun setEditTextHintTextColor(resId: Int) = this
        fun setEditTextTextColor(resId: Int) = this
        fun setEditTextBorderColor(resId: Int) = this
        fun setEditTextBorderWidth(resId: Int) = this
        fun setEditTextBackgroundColor(resId: Int) = this
        fun setCountryCodeTextColor(resId: Int) = this
        fun setCountryCodeSeparateLineColor(resId: Int) = this
        fun setNextStepButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder?) = this

        fun build() = ForgotPasswordStyleSetting()
    }
}
