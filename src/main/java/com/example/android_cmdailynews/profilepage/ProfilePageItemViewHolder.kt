/*
 * Renders one profile-page list row from a PageItem: title and detail text, an optional gray
 * divider, and a trailing arrow. The arrow and the row click listener both depend on whether
 * clickEvent is set. Factory inflates profile_page_item_view for this holder.
 */
package com.example.android_cmdailynews.profilepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.PageItem

class ProfilePageItemViewHolder(itemView: View) : BaseViewHolder<PageItem>(itemView) {

    private val titleTextView = itemView.findViewById<TextView>(R.id.title_textView)
    private val versionTextView = itemView.findViewById<TextView>(R.id.version_textView)
    private val grayLineView = itemView.findViewById<View>(R.id.gray_line_view)

    override fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel) {
        // A model that is not a PageItem yields null here. That leaves both texts empty, hides the
        // line and clears the click listener.
        val morePageItem = viewHolderDataBaseModel as? PageItem
        titleTextView.text = morePageItem?.title
        versionTextView.text = morePageItem?.detail

        // Only an explicit true shows the divider; false or a null item hides it.
        grayLineView.visibility = if (morePageItem?.showLine == true) View.VISIBLE else View.GONE

        // The arrow on the right of the detail text marks rows that react to taps. Resource id 0
        // clears all four compound drawables.
        if (morePageItem?.clickEvent == null) {
            versionTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            versionTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_into, 0)
        }

        // Passing null removes any listener left from an earlier bind of a reused holder.
        itemView.setOnClickListener(morePageItem?.clickEvent)
    }

    class Factory(clickHandler: ClickHandler?) : BaseViewHolder.Factory(clickHandler) {
        override fun getType(): String {
            return "MorePageViewHolder"
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BaseViewHolder<out ViewHolderDataBaseModel> {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.profile_page_item_view, parent, false)
            return ProfilePageItemViewHolder(view)
        }
    }

}
