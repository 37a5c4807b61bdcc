/*
 * Turns fixed hex colour strings into Android colour ints; each read parses again, and "#d71f1f"
 * becomes the opaque int 0xFFD71F1F.
 */
package com.example.android_cmdailynews.utils

import android.graphics.Color

class ColorHelper{
    companion object{
        private const val POP_UP_WINDOW_BUTTON_FONT_COLOR = "#585858"
        private const val VIEW_COUNT_RED = "#d71f1f"
        private const val VIEW_COUNT_GREY = "#b2b2b2"

        val popUpWindowFontColor : Int get(){
            return Color.parseColor(POP_UP_WINDOW_BUTTON_FONT_COLOR)
        }
        fun getViewCountGrey() : Int{
            return Color.parseColor(VIEW_COUNT_GREY)
        }
        fun getViewCountRed() : Int{
            return Color.parseColor(VIEW_COUNT_RED)
        }
    }
}
