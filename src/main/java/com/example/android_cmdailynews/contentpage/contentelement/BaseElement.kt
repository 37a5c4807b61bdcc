/*
 * Contract for parsed article pieces that can each build their own Android view.
 */
package com.example.android_cmdailynews.contentpage.contentelement

import android.content.Context
import android.view.View

interface BaseElement {
    fun getElement(): BaseElement
    fun genView(context: Context): View
}
