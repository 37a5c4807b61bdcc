/*
 * Shows a bottom-anchored dialog for choosing one of three font sizes, previewing each choice live
 * before it is saved. Tapping a size button runs a selection helper that marks that button
 * selected, recolours the three buttons and pushes the size to every controller in the list. The
 * confirm button reads which button is selected, stores that size in CustomConfig, sends a
 * font-size event and cancels the dialog. Cancelling by any route runs onCancel, which reapplies
 * the stored size to the controllers, so an unconfirmed preview is undone.
 */
package com.example.android_cmdailynews.contentpage

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController
import com.example.android_cmdailynews.events.EventController
import com.example.android_cmdailynews.utils.ColorHelper
import com.example.android_cmdailynews.utils.CustomConfig

class FontSizeDialogFragment : DialogFragment() {
    /**
     * Controllers that receive preview and restore calls; only newInstance assigns it, so while it
     * keeps its empty default every selection and cancel changes no text.
     */
    private var mFontSizeControllerList = listOf<FontSizeController>()

    companion object {

        // Strings sent with the change event on confirm, one for each FontSize value.
        private const val SMALL_VALUE = "small"
        private const val MEDIUM_VALUE = "medium"
        private const val LARGE_VALUE = "large"

        fun newInstance(fontSizeControllerList: List<FontSizeController>) : FontSizeDialogFragment {
            val fragment = FontSizeDialogFragment()
            fragment.mFontSizeControllerList = fontSizeControllerList
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // No parent is given while inflating; the dialog window's width is set later, in onResume.
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_up_window_set_font_size,null,false)
        val fontSizeDialog = AlertDialog.Builder(context).setView(contentView).create()
        fontSizeDialog.window?.setGravity(Gravity.BOTTOM)

        // 初始化字體大小
        when (CustomConfig.instance.currentFontSize) {
            FontSizeController.FontSize.SMALL -> smallSelected(contentView)
            FontSizeController.FontSize.MID -> midSelected(contentView)
            FontSizeController.FontSize.BIG -> bigSelected(contentView)
        }

        setPopupWindowBigButtonClick(contentView)
        setPopupWindowMidButtonClick(contentView)
        setPopupWindowSmallButtonClick(contentView)
        setButtonSureClick(contentView, fontSizeDialog)
        return fontSizeDialog
    }

    override fun onResume() {
        super.onResume()

        // 設定彈出視窗填滿畫面
        val dialogLP: WindowManager.LayoutParams?  = dialog?.window?.attributes
        dialogLP?.width = CustomConfig.instance.displayWidth

        dialog?.window?.attributes = dialogLP
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Runs on back press or an outside tap, and also after confirm calls cancel(); currentFontSize
     * has already been updated by then, so controllers get the new size rather than the old one.
     */
    override fun onCancel(dialog: DialogInterface) {
        // 取消彈出視窗時還原字體大小
        for (fontSizeController in mFontSizeControllerList) {
            fontSizeController.changeFontSize(CustomConfig.instance.currentFontSize)
        }
        super.onCancel(dialog)
    }

    private fun setPopupWindowSmallButtonClick(contentView: View) {
        contentView.findViewById<Button>(R.id.font_size_small_button).setOnClickListener {
            smallSelected(contentView)
        }
    }

    private fun setPopupWindowMidButtonClick(contentView: View) {
        contentView.findViewById<Button>(R.id.font_size_mid_button).setOnClickListener {
            midSelected(contentView)
        }
    }

    private fun setPopupWindowBigButtonClick(contentView: View) {
        contentView.findViewById<Button>(R.id.font_size_big_button).setOnClickListener {
            bigSelected(contentView)
        }
    }

    /**
     * Each helper leaves exactly one button selected, so exactly one branch runs; for example,
     * with the mid button selected, currentFontSize becomes MID and the event carries "medium".
     */
    private fun setButtonSureClick(contentView: View, fontSizePopupWindow: AlertDialog) {
        contentView.findViewById<Button>(R.id.popup_font_size_sure_button).setOnClickListener {
            if (contentView.findViewById<Button>(R.id.font_size_small_button).isSelected) {
                CustomConfig.instance.currentFontSize = FontSizeController.FontSize.SMALL
                setChangeFontSizeEvent(SMALL_VALUE)
            }

            if (contentView.findViewById<Button>(R.id.font_size_mid_button).isSelected) {
                CustomConfig.instance.currentFontSize = FontSizeController.FontSize.MID
                setChangeFontSizeEvent(MEDIUM_VALUE)
            }

            if (contentView.findViewById<Button>(R.id.font_size_big_button).isSelected) {
                CustomConfig.instance.currentFontSize = FontSizeController.FontSize.BIG
                setChangeFontSizeEvent(LARGE_VALUE)
            }

            // This must come after the size is stored, because onCancel reapplies whatever
            // currentFontSize holds at that moment.
            fontSizePopupWindow.cancel()
        }
    }

    /**
     * If the fragment has no context, for example after it is detached, no event is sent.
     */
    private fun setChangeFontSizeEvent(fontSizeValueString : String) {
        context?.let { EventController.setChangeFontsize(it,fontSizeValueString) }
    }


    /**
     * Marks small as the only selected button, turns its text white and the others to the popup
     * colour, then previews SMALL on every controller without saving it.
     */
    private fun smallSelected(contentView: View) {
        // SMALL:1, MID:2, BIG:3
        contentView.findViewById<Button>(R.id.font_size_small_button).isSelected = true // Small ----> selected
        contentView.findViewById<Button>(R.id.font_size_mid_button).isSelected = false // Mid
        contentView.findViewById<Button>(R.id.font_size_big_button).isSelected = false // Big

        contentView.findViewById<Button>(R.id.font_size_mid_button).setTextColor(ColorHelper.popUpWindowFontColor)
        contentView.findViewById<Button>(R.id.font_size_big_button).setTextColor(ColorHelper.popUpWindowFontColor)
        contentView.findViewById<Button>(R.id.font_size_small_button).setTextColor(Color.WHITE)

        for (fontSizeController in mFontSizeControllerList) {
            fontSizeController.changeFontSize(FontSizeController.FontSize.SMALL)
        }

    }

    /**
     * Same pattern as smallSelected, with MID as the only selected button and the previewed size.
     */
    private fun midSelected(contentView: View) {
        contentView.findViewById<Button>(R.id.font_size_small_button).isSelected = false // Small
        contentView.findViewById<Button>(R.id.font_size_mid_button).isSelected  = true // Mid ----> selected
        contentView.findViewById<Button>(R.id.font_size_big_button).isSelected  = false // Big

        contentView.findViewById<Button>(R.id.font_size_small_button).setTextColor(ColorHelper.popUpWindowFontColor)
        contentView.findViewById<Button>(R.id.font_size_big_button).setTextColor(ColorHelper.popUpWindowFontColor)
        contentView.findViewById<Button>(R.id.font_size_mid_button).setTextColor(Color.WHITE)

        for (fontSizeController in mFontSizeControllerList) {
            fontSizeController.changeFontSize(FontSizeController.FontSize.MID)
        }
    }

    /**
     * Same pattern as smallSelected, with BIG as the only selected button and the previewed size.
     */
    private fun bigSelected(contentView: View) {
        contentView.findViewById<Button>(R.id.font_size_small_button).isSelected = false // Small
        contentView.findViewById<Button>(R.id.font_size_mid_button).isSelected = false // Mid
        contentView.findViewById<Button>(R.id.font_size_big_button).isSelected = true // Big ----> selected

        contentView.findViewById<Button>(R.id.font_size_small_button).setTextColor(ColorHelper.popUpWindowFontColor)
        contentView.findViewById<Button>(R.id.font_size_mid_button).setTextColor(ColorHelper.popUpWindowFontColor)
        contentView.findViewById<Button>(R.id.font_size_big_button).setTextColor(Color.WHITE)

        for (fontSizeController in mFontSizeControllerList) {
            fontSizeController.changeFontSize(FontSizeController.FontSize.BIG)
        }
    }
}
