/*
 * Binds a section header row by copying SectionItem text into its label; the nested Factory
 * inflates section_item_view and reports TAG as its type key.
 */
package com.example.android_cmdailynews.memberpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.SectionItem

class SectionViewHolder(itemView: View) : BaseViewHolder<SectionItem>(itemView) {
    private val sectionTextView: TextView = itemView.findViewById(R.id.section_textView)

    override fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel) {
        // A model of another type leaves the label empty, since the cast yields null.
        val sectionItem = viewHolderDataBaseModel as? SectionItem
        sectionTextView.text = sectionItem?.sectionText
    }

    /**
     * The click handler is only passed on to the base factory; this holder sets no listener of its
     * own.
     */
    class Factory(clickHandler : ClickHandler?) : BaseViewHolder.Factory(clickHandler) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view =
                layoutInflater.inflate(R.layout.section_item_view, parent, false)
            return SectionViewHolder(view)
        }

        override fun getType(): String {
            return TAG
        }
    }

    companion object {
        const val TAG = "SectionViewHolder"
    }
}
