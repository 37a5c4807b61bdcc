// Stand-in for the maker's login library (VerifyCodeStyleSetting): the verify-code page style; the stand-in form does not use the values.
package com.privovio.loginlibrary.module.style

/**
 * 驗證碼頁樣式設定，值為資源 ID；替身登入畫面不套用樣式
 */
class VerifyCodeStyleSetting {

    /**
     * Each setter drops its argument and build gives an empty setting, while the library's builder
     * keeps the values for its page.
     */
    class Builder {
        fun setTitleTextColor(resId: Int) = this
        fun setBackgroundColor(resId: Int) = this
        fun setVerifyCodeDurationTextColor(resId: Int) = this
        fun setVerifyCodeSendHasDoneInfoTextColor(resId: Int) = this
        fun setCellphoneTextColor(resId: Int) = this
        fun setEditTextInputInfoTextColor(resId: Int) = this
        fun setEditTextBackgroundColor(resId: Int) = this
        fun setEditTextTextColor(resId: Int) = this
        fun setEditTextHintTextColor(resId: Int) = this
        fun setEditTextBorderColor(resId: Int) = this
        fun setEditTextBorderWidth(resId: Int) = this
        fun setResendButtonEnableTextColor(resId: Int) = this
        fun setResendButtonUnableTextColor(resId: Int) = this
        fun setRequestButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder?) = this
        fun setVerifySuccessInfoTextColor(resId: Int) = this
        fun setSuccessAndUseAppButtonStyleSettingBuilder(builder: ButtonStyleSetting.Builder?) = this

        fun build() = VerifyCodeStyleSetting()
    }
}
