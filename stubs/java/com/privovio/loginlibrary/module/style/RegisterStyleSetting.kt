// Stand-in for the maker's login library (RegisterStyleSetting): the register page style; the stand-in form does not use the values.
package com.privovio.loginlibrary.module.style

/**
 * 註冊頁樣式設定，值為資源 ID；替身登入畫面不套用樣式
 */
class RegisterStyleSetting {

    /**
     * Each setter drops its argument and build gives an empty setting, while the library's builder
     * keeps the values.
     */
    class Builder {
        fun setTitleTextColor(resId: Int) = this
        fun setBackgroundColor(resId: Int) = this
        fun setCountryCodeTextColor(resId: Int) = this
        fun setCountryCodeSeparateLineColor(resId: Int) = this
        fun setEditTextTitleInfoTextColor(resId: Int) = this
        fun setEditTextTextColor(resId: Int) = this
        fun setEditTextHintTextColor(resId: Int) = this
        fun setEditTextBorderColor(resId: Int) = this
        fun setEditTextBorderWidth(resId: Int) = this
        fun setEditTextBackgroundColor(resId: Int) = this
        fun setEditTextInvalidBorderColor(resId: Int) = this
        fun setEditTextInvalidTextColor(resId: Int) = this
        fun setRegisterButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder?) = this
        fun setSeparateLineColor(resId: Int) = this
        fun setSeparateTextColor(resId: Int) = this
        fun setPolicyTextColor(resId: Int) = this

        fun build() = RegisterStyleSetting()
    }
}
