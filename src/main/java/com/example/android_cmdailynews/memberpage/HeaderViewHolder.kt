/*
 * Shows the member header row (avatar, nickname and account) in the shared CommonAdapter list. The
 * nested Factory reports TAG as its type and inflates header_item_view. bind fills the three views
 * from a HeaderItem.
 */
package com.example.android_cmdailynews.memberpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.HeaderItem

class HeaderViewHolder(itemView:View):BaseViewHolder<HeaderItem>(itemView) {
    companion object{
        const val TAG = "HeaderViewHolder"
    }

    private val memberImageView :ImageView = itemView.findViewById(R.id.member_imageView)
    private val userNameTextView:TextView = itemView.findViewById(R.id.nickname_textView)
    private val userAccountTextView:TextView = itemView.findViewById(R.id.email_textView)

    class Factory(clickHandler: ClickHandler?):BaseViewHolder.Factory(clickHandler){
        override fun getType(): String
            = TAG

        // viewType is not used. Every call inflates a new header layout without attaching it to
        // parent.
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<out ViewHolderDataBaseModel> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.header_item_view,parent,false)
            return HeaderViewHolder(view)
        }
    }

    override fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel) {
        // A safe cast: a model that is not a HeaderItem yields null, so both text views are set to
        // null text and no image is loaded.
        val item = viewHolderDataBaseModel as? HeaderItem
        // Every "normal" in the path becomes "large". For example, ".../a_normal.jpg" becomes
        // ".../a_large.jpg".
        val headerImagePath = item?.headerImagePath?.replace("normal","large")
        userNameTextView.text = item?.nickname
        userAccountTextView.text = item?.account
        // On a null or empty path Glide is skipped, so the image view keeps whatever it already
        // showed.
        if (!headerImagePath.isNullOrEmpty()){
            Glide.with(itemView.context)
                .load(headerImagePath)
                .into(memberImageView)
        }
    }

}
