@file:JvmName("MemberPageOnClickListenerManagerKt")

package com.example.android_cmdailynews.memberpage

import android.view.View

/**
 * Wraps a click function so it can be passed to setOnClickListener.
 */
fun ((View?) -> Unit).getOnClickListener(): View.OnClickListener = object : View.OnClickListener{
    override fun onClick(view: View?) {
        this@getOnClickListener.invoke(view)
    }
}
