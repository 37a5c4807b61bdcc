/*
 * Lets the user pick one of three article font sizes and previews it on a sample title and body
 * text. onCreate registers both preview views with a FontSizeController, then restores the size
 * stored in CustomConfig, then wires the three buttons. Each selection method highlights exactly
 * one button, applies the size through the controller, and writes it back to the shared
 * CustomConfig instance, so other code reading that singleton sees the new choice.
 */
package com.example.android_cmdailynews.memberpage

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.application.CustomApplication
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController.FontSize
import com.example.android_cmdailynews.utils.ColorHelper
import com.example.android_cmdailynews.utils.CustomConfig
import kotlinx.android.synthetic.main.activity_font_size.*

class FontSizeActivity : AppCompatActivity() {
    companion object{
        fun jumpToFontSizeActivity() =
            Intent(CustomApplication.instance,FontSizeActivity::class.java)
    }

    private val fontSizeController = FontSizeController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_font_size)


        // The title gets its "h1" tag before it is registered, so the tag is already on the view
        // when the controller receives it; the body view is registered with no tag.
        articleTitleTextView.tag = "h1"
        fontSizeController.register(articleTitleTextView)
        fontSizeController.register(articleTextView)
        setBackImageViewOnClickListener()
        // This runs after both views are registered, so the stored size is applied to the preview
        // at once. It also writes the same value back to CustomConfig, which leaves it unchanged.
        setSelected()
        setSmallButtonClick()
        setMidButtonClick()
        setBigButtonClick()

    }

    private fun setBackImageViewOnClickListener(){
        back_image_view.setOnClickListener{
            finish()
        }
    }

    private fun setSelected(){
        // For example, a stored MID runs midSelected, which selects the middle button and resizes
        // the preview to MID.
        when(CustomConfig.instance.currentFontSize){
            FontSize.SMALL->{
                smallSelected()
            }
            FontSize.MID->{
                midSelected()
            }
            FontSize.BIG->{
                bigSelected()
            }

        }
    }

    private fun setSmallButtonClick(){
        font_size_small_button.setOnClickListener{
            smallSelected()
        }
    }

    private fun setMidButtonClick(){
        font_size_mid_button.setOnClickListener{
            midSelected()
        }
    }

    private fun setBigButtonClick(){
        font_size_big_button.setOnClickListener{
            bigSelected()
        }
    }

    // The three selection methods share one pattern: the chosen button is selected with white
    // text, and the other two are deselected and get the popup font color. Then the controller
    // resizes the registered views and the choice is saved.
    private fun smallSelected(){
        font_size_small_button.isSelected   = true
        font_size_mid_button.isSelected     = false
        font_size_big_button.isSelected     = false
        font_size_mid_button.setTextColor(ColorHelper.popUpWindowFontColor)
        font_size_big_button.setTextColor(ColorHelper.popUpWindowFontColor)
        font_size_small_button.setTextColor(Color.WHITE)
        fontSizeController.changeFontSize(FontSize.SMALL)
        CustomConfig.instance.currentFontSize = FontSize.SMALL
    }

    private fun midSelected(){
        font_size_small_button.isSelected   = false
        font_size_mid_button.isSelected     = true
        font_size_big_button.isSelected     = false
        font_size_small_button.setTextColor(ColorHelper.popUpWindowFontColor)
        font_size_big_button.setTextColor(ColorHelper.popUpWindowFontColor)
        font_size_mid_button.setTextColor(Color.WHITE)
        fontSizeController.changeFontSize(FontSize.MID)
        CustomConfig.instance.currentFontSize = FontSize.MID
    }

    private fun bigSelected(){
        font_size_small_button.isSelected   = false
        font_size_mid_button.isSelected     = false
        font_size_big_button.isSelected     = true
        font_size_small_button.setTextColor(ColorHelper.popUpWindowFontColor)
        font_size_mid_button.setTextColor(ColorHelper.popUpWindowFontColor)
        font_size_big_button.setTextColor(Color.WHITE)
        fontSizeController.changeFontSize(FontSize.BIG)
        CustomConfig.instance.currentFontSize = FontSize.BIG
    }
}
