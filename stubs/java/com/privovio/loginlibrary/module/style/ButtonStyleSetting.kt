// Stand-in for the maker's login library (ButtonStyleSetting): the button style; the stand-in form does not use the values.
package com.privovio.loginlibrary.module.style

/**
 * 按鈕樣式設定，值為資源 ID；替身登入畫面不套用樣式
 */
class ButtonStyleSetting {

    class Builder {
        fun setEnableBackgroundColor(resId: Int) = this
        fun setActiveBackgroundColor(resId: Int) = this
        fun setUnableBackgroundColor(resId: Int) = this
        fun setEnableTextColor(resId: Int) = this
        fun setActiveTextColor(resId: Int) = this
        fun setUnableTextColor(resId: Int) = this
        fun setBorderWidth(resId: Int) = this
    }
}
