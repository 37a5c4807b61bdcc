/*
 * Shows a date header row in the essay list. The Factory inflates date_item_view_holder, wraps it
 * in this holder and reports "DateItemViewHolder" as its type key. bind writes the model's
 * dateString into the text view, which is found once in init.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.DateInfo
import com.example.android_cmdailynews.dataclass.EssayInfo

class DateItemViewHolder(itemView: View) : BaseViewHolder<EssayInfo>(itemView) {
    private val dateTextView: TextView?

    init {
        // Looked up once per holder so each bind skips the view-tree search.
        dateTextView = itemView.findViewById(R.id.date_textView)
    }

    override fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel) {
        // A model that is not a DateInfo becomes null, so the text is set to null and the view is
        // cleared.
        val dateInfo: DateInfo? = viewHolderDataBaseModel as? DateInfo
        dateTextView!!.text = dateInfo?.dateString
    }

    /**
     * The click handler goes only to the base factory; this holder never receives it.
     */
    class Factory(clickHandler: ClickHandler?) : BaseViewHolder.Factory(clickHandler) {

        override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): BaseViewHolder<out ViewHolderDataBaseModel> {
            val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.date_item_view_holder, parent, false)
            return DateItemViewHolder(view)
        }

        override fun getType(): String {
            return "DateItemViewHolder"
        }


    }

    companion object {
        private const val TAG = "DateItemViewHolder"
    }
}
