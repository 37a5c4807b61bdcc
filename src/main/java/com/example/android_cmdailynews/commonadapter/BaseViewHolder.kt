/*
 * Base for RecyclerView rows: each holder binds a ViewHolderDataBaseModel, and each nested Factory
 * is itself such a model, whose type string names the rows it inflates and which carries an
 * optional click handler.
 */
package com.example.android_cmdailynews.commonadapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T: ViewHolderDataBaseModel>(itemView: View):RecyclerView.ViewHolder(itemView) {
    abstract fun bind(viewHolderDataBaseModel: ViewHolderDataBaseModel)
    abstract class Factory(open val clickHandler: ClickHandler?): ViewHolderDataBaseModel{
        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int):BaseViewHolder<out ViewHolderDataBaseModel>
    }
}
