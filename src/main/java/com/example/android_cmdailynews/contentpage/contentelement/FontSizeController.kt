/*
 * Resizes every registered TextView together when the user picks a font size. Views only follow
 * size changes made after they are registered. Each view's tag decides its offset from the chosen
 * base size.
 */
package com.example.android_cmdailynews.contentpage.contentelement

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.min

class FontSizeController {
    private val textViewList = mutableListOf<TextView>()

    fun register(textView: TextView) {
        textViewList.add(textView)
    }

    fun changeFontSize(fontSize: FontSize) {
        when (fontSize) {
            FontSize.SMALL -> setTextSize(TEXT_SIZE_SMALL)
            FontSize.MID -> setTextSize(TEXT_SIZE_MID)
            FontSize.BIG -> setTextSize(TEXT_SIZE_BIG)
        }
    }

    /**
     * TextView.textSize is set in sp. For example, MID gives 21 for body text and 15 for H4.
     */
    private fun setTextSize(size: Float) {
        for (i in textViewList.indices) {
            val textView = textViewList[i]
            when (textView.tag) {
                ContentSelector.H4 -> {
                    textView.textSize = size - 6
                }
                "h1" -> {
                    textView.textSize = min(size + 1, TEXT_SIZE_BIG)
                }
                else -> {
                    textView.textSize = size
                }
            }
            // Each call replaces the view's layout params with full width and wrap-content height.
            textView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    enum class FontSize {
        SMALL,
        MID,
        BIG
    }

    companion object {
        private const val TEXT_SIZE_SMALL = 18f
        private const val TEXT_SIZE_MID = 21f
        private const val TEXT_SIZE_BIG = 24f
    }
}
