/*
 * Binds one banner page: it shows a title and a background image, and reports taps to the click
 * handler. Its touch listener pauses the shared auto-scroll controller on down and move, and
 * restarts it on up and any other action. The URL overload loads the image through Glide, while
 * the bitmap overload sets an image it is given. Both overloads store the model that a later click
 * reports.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage.banneressay.banneressayshift

import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.dailynewspage.essaylistpage.banneressay.BannerEssayItemViewHolder
import com.example.android_cmdailynews.dataclass.BannerEssayInfo
import com.example.android_cmdailynews.utils.Logger

class BannerEssayInnerItemViewHolder(
    itemView: View,
    private val clickHandler: ClickHandler?,
    private val autoScrollController: BannerEssayItemViewHolder.AutoScrollController,
) :
    RecyclerView.ViewHolder(itemView) {
    companion object {
        const val TAG = "BannerEssayInnerItemViewHolder"
    }

    private var bannerEssayInfo: BannerEssayInfo? = null
    private val titleTextView: TextView = itemView.findViewById(R.id.banner_essay_text_view)
    private val backgroundImageView: ImageView = itemView.findViewById(R.id.banner_essay_image_view)

    // Set on DOWN and cleared once the press is held past the long-press timeout, so only a tap
    // reports a click on UP.
    private var isClick = true

    /**
     * Returning true for every action means this row consumes the whole gesture itself.
     */
    init {
        itemView.setOnTouchListener { v, event ->
            when (event?.action) {
                // The scheduled runnable clears isClick once the long-press timeout has passed, so
                // a press held that long reports no click on up.
                MotionEvent.ACTION_DOWN -> {
                    autoScrollController.stop()
                    isClick = true
                    v.postDelayed(
                        {
                            isClick = false
                        },
                        ViewConfiguration.getLongPressTimeout().toLong()
                    )
                }
                // A click fires only while isClick is still set and the holder is bound.
                // adapterPosition is NO_POSITION once the item has been removed from the adapter.
                MotionEvent.ACTION_UP -> {
                    autoScrollController.start()
                    if (isClick && adapterPosition != RecyclerView.NO_POSITION) {
                        clickHandler?.onClick(bannerEssayInfo, adapterPosition)
                    }
                }
                // Auto-scroll stays paused while the finger drags, so the timer does not change
                // the page during a swipe.
                MotionEvent.ACTION_MOVE -> {
                    autoScrollController.stop()
                }
                else -> {
                    // This covers ACTION_CANCEL, for example when the parent pager takes over a
                    // drag, so auto-scroll resumes even without an up event.
                    autoScrollController.start()
                }
            }
            true
        }
    }

    fun bind(titleString: String, url: String, bannerEssayInfo: BannerEssayInfo) {
        Logger.d(TAG, url)
        // For URLs on the static image host, every "_M" substring is removed, so "a_M.jpg" becomes
        // "a.jpg". Other URLs load unchanged.
        val newUrl = if (url.contains("static.newsapp.example")) {
            url.replace("_M", "")
        } else {
            url
        }
        Glide.with(itemView).load(newUrl).into(backgroundImageView)
        this.bannerEssayInfo = bannerEssayInfo
        // The title is set inside post, so the text change runs on a later pass of the view's
        // message queue.
        titleTextView.post {
            titleTextView.text = titleString
        }
    }

    /**
     * A null bitmap leaves whatever image the view kept from an earlier bind.
     */
    fun bind(titleString: String, bitmap: Bitmap?, bannerEssayInfo: BannerEssayInfo) {
        this.bannerEssayInfo = bannerEssayInfo
        titleTextView.post {
            titleTextView.text = titleString
            bitmap?.let { bitmap ->
                backgroundImageView.setImageBitmap(bitmap)
            }
        }
    }
}
