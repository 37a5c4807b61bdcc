/*
 * Footer row with a progress bar that the list adapter shows or hides. Binding does nothing. Its
 * factory claims items whose type is "FootFakeData".
 */
package com.example.android_cmdailynews.commonadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.dataclass.EssayInfo

class FootItemViewHolder(itemView: View): BaseViewHolder<EssayInfo>(itemView) {
    fun show(){
        // The visibility change is posted to the bar's message queue, so it runs later on the UI
        // thread instead of during binding.
        itemView.findViewById<ProgressBar>(R.id.progress_bar).post {
            itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility=View.VISIBLE
        }
    }
    fun hide(){
        itemView.findViewById<ProgressBar>(R.id.progress_bar).post {
            itemView.findViewById<ProgressBar>(R.id.progress_bar).visibility=View.GONE
        }
    }
    override fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel) {

    }
    class Factory(clickHandler: ClickHandler?):BaseViewHolder.Factory(clickHandler){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<out ViewHolderDataBaseModel> {
            val root =  LayoutInflater.from(parent.context).inflate(R.layout.foot_item_view_holder,parent,false)
            return FootItemViewHolder(root)
        }

        override fun getType() = "FootFakeData"
    }
}
