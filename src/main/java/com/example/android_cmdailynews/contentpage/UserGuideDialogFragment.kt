/*
 * Shows a first-use guide as an AlertDialog on a transparent window background, so only the
 * inflated layout is visible, and cancels it when the layout is tapped.
 */
package com.example.android_cmdailynews.contentpage

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.example.android_cmdailynews.R

class UserGuideDialogFragment : DialogFragment() {
    companion object {
        fun newInstance(): UserGuideDialogFragment {
            return UserGuideDialogFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_first_use, null,false)
        val userGuideDialog = AlertDialog.Builder(context).setView(contentView).create()
        userGuideDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The listener is on the root view, so a tap anywhere on the guide cancels it.
        contentView.setOnClickListener {
            userGuideDialog.cancel()
        }

        return userGuideDialog
    }
}
