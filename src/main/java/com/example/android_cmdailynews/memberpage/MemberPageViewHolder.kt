/*
 * Binds a member-page row from a PageItem: the title, an optional divider, and either a clickable
 * arrow row or a plain row showing detail text. The nested Factory inflates member_page_item_view
 * for each holder, and getType returns TAG as its key.
 */
package com.example.android_cmdailynews.memberpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.PageItem

class MemberPageViewHolder(itemView: View) : BaseViewHolder<PageItem>(itemView) {
    private val titleTextView: TextView = itemView.findViewById(R.id.title_textView)
    private val intoImageView: ImageView = itemView.findViewById(R.id.into_imageView)
    private val versionTextView : TextView = itemView.findViewById(R.id.version_textView)
    private val grayLineView : View = itemView.findViewById(R.id.gray_line_view)

    override fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel) {
        // A model that is not a PageItem yields null, giving an empty title, a hidden divider and
        // an empty detail row with no listener.
        val morePageItem = viewHolderDataBaseModel as? PageItem

        titleTextView.text = morePageItem?.title

        if(morePageItem?.showLine == true){
            grayLineView.visibility = View.VISIBLE
        }else{
            grayLineView.visibility = View.GONE
        }

        // For example, a row with a click event shows the arrow and hides the version text, while
        // a row without one shows its detail, or an empty string when detail is null.
        if(morePageItem?.clickEvent != null){
            itemView.setOnClickListener(morePageItem.clickEvent)
            intoImageView.visibility = View.VISIBLE
            versionTextView.visibility = View.GONE
        }else{
            // Clearing the listener keeps a reused view from firing the previous row's action.
            itemView.setOnClickListener(null)
            intoImageView.visibility = View.GONE
            versionTextView.visibility = View.VISIBLE
            versionTextView.text = morePageItem?.detail ?: ""
        }
    }

    class Factory(clickHandler : ClickHandler?) : BaseViewHolder.Factory(clickHandler) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view: View =
                layoutInflater.inflate(R.layout.member_page_item_view, parent, false)
            return MemberPageViewHolder(view)
        }

        override fun getType(): String {
            return TAG
        }
    }

    companion object {
        const val TAG = "MorePageViewHolder"
    }
}
