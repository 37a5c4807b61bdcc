/*
 * Shows one image in a dialog-style activity: getIntent packs the URL into the launch Intent, and
 * onCreate reads it back, rewrites it for one host to request a larger file, loads it with Glide
 * into the scalable view and sizes the window.
 */
package com.example.android_cmdailynews.contentpage.articlepage

import android.content.Intent
import android.os.Bundle
import android.view.Window

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.application.CustomApplication
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.Logger

import kotlinx.android.synthetic.main.activity_scalable_image_dialog.*

import kotlin.text.Regex

class ScalableImageDialogActivity : AppCompatActivity() {
    companion object {
        private const val IMAGE_URL_KEY = "image_url"

        /**
         * Builds on the application context, so callers need no Context of their own; onCreate
         * reads the URL back under the same key.
         */
        fun getIntent(imageUrl: String): Intent {
            val intent = Intent(CustomApplication.instance, ScalableImageDialogActivity::class.java)
            val bundle = Bundle()
            bundle.putString(IMAGE_URL_KEY, imageUrl)
            intent.putExtras(bundle)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContentView, since window features can't be requested once content is
        // set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_scalable_image_dialog)

        val imageUrl = intent.extras?.getString(IMAGE_URL_KEY, "")

        Logger.d("TAG_imageUrl", imageUrl ?: "")

        // 此網域的圖片在副檔名前加上 _o 取得大圖
        val replaceUrl = imageUrl?.let {
            val regex = Regex("http[s]?://fsv.dailynews.example/")
            if (regex.containsMatchIn(it)) {
                it.replace(Regex("\\.(png|PNG|jpg|Jpeg)")) { matchResult ->
                    "_o${matchResult.value}"
                }
            } else {
                it
            }
        }

        Glide.with(this)
            .load(replaceUrl)
            .apply(RequestOptions().override(2400))
            .into(scalableImageView)

        close_imageButton.setOnClickListener {
            finish()
        }

        // The window takes the display's full width and 80% of its height, e.g. a 1080×2000
        // display gives a 1080×1600 window.
        window?.setLayout(
            CustomConfig.instance.displayWidth,
            CustomConfig.instance.displayHeight * 8 / 10
        )
    }
}
