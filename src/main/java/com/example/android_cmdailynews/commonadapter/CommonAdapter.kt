/*
 * Shows a mixed list by matching each item's type string to a factory; the factory's list index
 * serves as the view type. Row 0 takes the banner path while canUpdateBanner is set, and the last
 * row is treated as a footer whose progress bar follows isShowProgressBar. updateData swaps in a
 * longer list and notifies only the rows that changed or were added.
 */
package com.example.android_cmdailynews.commonadapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.android_cmdailynews.dailynewspage.essaylistpage.EssayInfoItemViewHolder
import com.example.android_cmdailynews.dailynewspage.essaylistpage.banneressay.BannerEssayItemViewHolder
import com.example.android_cmdailynews.utils.Logger
import okhttp3.Call

class CommonAdapter(private val factories:List<BaseViewHolder.Factory>):
    RecyclerView.Adapter<BaseViewHolder<out ViewHolderDataBaseModel>>() {

    companion object{
        private const val TAG = "CommonAdapter"
    }
    private var bannerEssayItemViewHolder: BannerEssayItemViewHolder?=null
    private val holderTypeHashMap = HashMap<String, Int>()
    private val viewHolderDataBaseModelList = ArrayList<ViewHolderDataBaseModel>()

    private var canUpdateBanner = true
    private var isShowProgressBar = true

    /**
     * If two factories share a type, the later index wins.
     */
    init {
        for(index in factories.indices){
            Logger.d("test_factories_type","$index  ${factories[index].getType()}")
            holderTypeHashMap[factories[index].getType()] = index
        }
    }
    override fun getItemViewType(position: Int): Int {
        val type = viewHolderDataBaseModelList[position].getType()
        // An item whose type has no factory falls back to view type 1, so the factory at index 1
        // builds its row.
        return holderTypeHashMap[type]?:1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):BaseViewHolder<out ViewHolderDataBaseModel> {
        return factories[viewType].onCreateViewHolder(parent,viewType)
    }

    override fun getItemCount(): Int {
        return viewHolderDataBaseModelList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<out ViewHolderDataBaseModel>, position: Int) {
        // While canUpdateBanner is set, row 0 is bound and updated as a banner if it is one, and
        // the flag is cleared so later rebinds of row 0 take the ordinary path.
        if(position==0&&canUpdateBanner) {
            bannerEssayItemViewHolder = holder as? BannerEssayItemViewHolder
            bannerEssayItemViewHolder?.bind(viewHolderDataBaseModelList[position])
            bannerEssayItemViewHolder?.update()
            canUpdateBanner = false
            return
        }

        // With the progress bar on, the footer is bound and shown; with it off, it is hidden and
        // then bound like any other row.
        if(position == viewHolderDataBaseModelList.size-1){
            val footItemViewHolder = holder as? FootItemViewHolder
            if(isShowProgressBar){
                footItemViewHolder?.bind(viewHolderDataBaseModelList[position])
                footItemViewHolder?.show()
                return
            }
            footItemViewHolder?.hide()
        }
        holder.bind(viewHolderDataBaseModelList[position])
    }

    fun setCanUpdateBanner(canUpdateBanner:Boolean){
        this.canUpdateBanner = canUpdateBanner
    }

    //通知第一項(banner)重新綁定
    fun resetBanner(){
        if(viewHolderDataBaseModelList.isNotEmpty()) {
            notifyItemChanged(0)
        }
    }

    //新加入資料時使用部分刷新
    fun updateData(viewHolderDataBaseModelList: List<ViewHolderDataBaseModel>){
        // The old last row (the footer) now holds the next item, and the rows after it are new.
        val endIndex = this.viewHolderDataBaseModelList.size-1
        // Example: an old size of 11 replaced by 21 items gives endIndex 10, so row 10 changes and
        // 10 rows are inserted from 11. From an empty list endIndex is -1, so every row is
        // inserted from 0. The counts assume the new list begins with the old one.
        this.viewHolderDataBaseModelList.clear()
        this.viewHolderDataBaseModelList.addAll(viewHolderDataBaseModelList)
        Logger.d("testUpdateData","updateData")
        if (endIndex >= 0) notifyItemChanged(endIndex)
        notifyItemRangeInserted(endIndex+1,viewHolderDataBaseModelList.size-endIndex-1)
    }

    fun clearEssayListData(){
        viewHolderDataBaseModelList.clear()
        notifyDataSetChanged()
    }

    //是否顯示progress bar
    fun setIsShowProgressBar(isShowProgressBar:Boolean){
        this.isShowProgressBar = isShowProgressBar
        // Rebinds only the last row, so onBindViewHolder applies the new flag to the footer.
        notifyItemChanged(viewHolderDataBaseModelList.size-1)
    }

    //回收ViewHolder時先cancel其call
    override fun onViewRecycled(holder: BaseViewHolder<out ViewHolderDataBaseModel>) {
        // Only essay rows keep a call, and it is cancelled before the holder is reused.
        val essayInfoItemViewHolder = holder as? EssayInfoItemViewHolder
        essayInfoItemViewHolder?.call?.cancel()
    }


}
