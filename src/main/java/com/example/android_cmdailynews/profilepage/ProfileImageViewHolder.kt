/*
 * Binds the profile header row. It hides or shows the change-picture button based on the stored
 * isFbLogin flag, and loads the header image into the member image with Glide. It also wires the
 * change-picture button to open ChangePictureDialogFragment. The nested Factory inflates
 * profile_image_item_view for this holder, and bind runs again every time the adapter reuses the
 * holder.
 */
package com.example.android_cmdailynews.profilepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.HeaderItem
import com.example.android_cmdailynews.sharepreference.SharePreferenceController

class ProfileImageViewHolder(itemView: View) : BaseViewHolder<HeaderItem>(itemView) {

    private val pictureImageView = itemView.findViewById<ImageView>(R.id.change_picture_imageView)
    private val memberImageView = itemView.findViewById<ImageView>(R.id.member_imageView)

    override fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel) {
        // A model that is not a HeaderItem becomes null here. The visibility rule still applies,
        // but no image is loaded.
        val headerItem = viewHolderDataBaseModel as? HeaderItem
        val isFbLogin = SharePreferenceController.getInstance(itemView.context).isFbLogin
        // When isFbLogin is true the button is set to GONE, so the picture dialog cannot be opened
        // from this row.
        if (isFbLogin) {
            pictureImageView.visibility = View.GONE
        } else {
            pictureImageView.visibility = View.VISIBLE
        }

        val headerImagePath = getImageUrl(headerItem)
        // A null or empty path skips the load, so a reused holder keeps whatever image it showed
        // before.
        if (!headerImagePath.isNullOrEmpty()) {
            Glide.with(itemView.context).load(headerImagePath).into(memberImageView)
        }

        // The listener is replaced on every bind, so repeated binds never stack more than one
        // listener.
        setPictureImageViewOnClickListener()
    }

    private fun getImageUrl(headerItem: HeaderItem?): String? {
        return headerItem?.headerImagePath
    }

    private fun setPictureImageViewOnClickListener() {
        pictureImageView.setOnClickListener {
            // The row's context must be an AppCompatActivity, or this cast throws when the button
            // is tapped.
            val activity = itemView.context as AppCompatActivity
            val dialog = ChangePictureDialogFragment.newInstance()
            dialog.show(activity.supportFragmentManager, "changePictureDialogFragment")
        }
    }

    class Factory(clickHandler: ClickHandler?) : BaseViewHolder.Factory(clickHandler) {
        override fun getType(): String {
            return "HeaderViewHolder"
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<out ViewHolderDataBaseModel> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_image_item_view, parent, false)
            return ProfileImageViewHolder(view)
        }
    }

}
