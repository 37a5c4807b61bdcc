/*
 * Shows one essay row: thumbnail, title, date and a view count styled by popularity. The Factory
 * inflates the layout, fixes the row height to a third of the display width and passes in the
 * click handler. init finds the views once and attaches the click listener. bind stores the essay
 * it draws, so a later click reports that same essay together with the holder's adapter position.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.EssayInfo
import com.example.android_cmdailynews.utils.ColorHelper
import com.example.android_cmdailynews.utils.CustomConfig

import okhttp3.Call

class EssayInfoItemViewHolder(itemView: View, private val clickHandler: ClickHandler?) :
    BaseViewHolder<EssayInfo>(itemView) {
    val call: Call? = null
    private var essayInfo: EssayInfo? = null
    private val thumbnailImageView: ImageView?
    private val titleTextView: TextView?
    private val iconEyeImageView: ImageView?
    private val viewCountTextView: TextView?
    private val dateTextView: TextView?

    override fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel) {
        // Puts img_01 in the background behind the thumbnail, so the row shows a default picture
        // while Glide loads or if it supplies nothing.
        thumbnailImageView!!.setBackgroundResource(R.drawable.img_01)
        // Kept in a field because the click listener set up in init reads it; a model that is not
        // an EssayInfo stores null.
        essayInfo = viewHolderDataBaseModel as? EssayInfo
        val imageUrl: String? = essayInfo?.thumbnailImageUrl
        // Loading into the same ImageView cancels any earlier Glide request for it, so a recycled
        // row does not get a previous essay's image.
        Glide.with(itemView).load(imageUrl).into(thumbnailImageView)
        // A missing title shows as empty text.
        val title = essayInfo?.title ?: ""
        titleTextView!!.text = title
        dateTextView!!.text = essayInfo?.dateString
        setViewCount(essayInfo)
    }

    /**
     * With a null essayInfo nothing here changes, so the icon and count keep their earlier values.
     */
    private fun setViewCount(essayInfo: EssayInfo?) {
        if (essayInfo != null) {
            // For example, 19999 views gives the gray eye and gray text, while 20000 gives the red
            // eye and red text.
            if (essayInfo.viewCount < HOT_VIEW_COUNT) {
                iconEyeImageView!!.setImageResource(R.drawable.icon_eye_gray)
                viewCountTextView!!.text = getViewCountText(essayInfo.viewCount)
                viewCountTextView.setTextColor(ColorHelper.getViewCountGrey())
            } else {
                iconEyeImageView!!.setImageResource(R.drawable.icon_eye_red)
                viewCountTextView!!.text = getViewCountText(essayInfo.viewCount)
                viewCountTextView.setTextColor(ColorHelper.getViewCountRed())
            }
        }
    }

    private fun getViewCountText(viewCount: Int): String {
        // For example, 20000 gives "瀏覽數 20000".
        return "瀏覽數 $viewCount"
    }

    class Factory(clickHandler: ClickHandler?) : BaseViewHolder.Factory(clickHandler) {

        override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): BaseViewHolder<out ViewHolderDataBaseModel> {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.essay_info_item_view_holder, parent, false)
            return getEssayInfoItemViewHolder(view)
        }

        private fun getEssayInfoItemViewHolder(view: View): EssayInfoItemViewHolder {
            val essayInfoItemViewHolder = EssayInfoItemViewHolder(view, clickHandler)
            // These params replace the ones set by inflate; the width matches the parent and the
            // height is overwritten just below.
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // Item height is a third of the screen width
            params.height = CustomConfig.instance.displayWidth / 3
            // For example, a displayWidth of 1080 gives rows 360 pixels high.
            essayInfoItemViewHolder.itemView.layoutParams = params
            return essayInfoItemViewHolder
        }

        /**
         * Type key that identifies this factory's holders.
         */
        override fun getType(): String {
            return "EssayInfoItemViewHolder"
        }
    }

    companion object {
        /**
         * View counts at or above this value get the red styling.
         */
        private const val HOT_VIEW_COUNT = 20000
        const val TAG = "EssayInfoItemViewHolder"
    }

    init {
        thumbnailImageView = itemView.findViewById(R.id.essay_list_imageView)
        titleTextView = itemView.findViewById(R.id.essay_title_textView)
        iconEyeImageView = itemView.findViewById(R.id.icon_eye_imageView)
        viewCountTextView = itemView.findViewById(R.id.view_count_textView)
        dateTextView = itemView.findViewById(R.id.date_textView)
        // Only this inner layout reacts to taps, not the whole itemView.
        val clickView: ConstraintLayout = itemView
                .findViewById(R.id.view_holder_click_range_constraintLayout)
        clickView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A holder that is being removed or is waiting for layout reports NO_POSITION, and
                // the tap is then ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    if (clickHandler != null) {
                        // Passes the essay from the last bind, which may be null if that bind got
                        // a model of another type.
                        clickHandler.onClick(essayInfo, adapterPosition)
                    }
                }
            }
        })
    }
}
