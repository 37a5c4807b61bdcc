/*
 * Feeds the banner pager one inner holder for each BannerEssayInfo in the list. All holders share
 * one click handler and one auto-scroll controller. Each bind passes the title, an adjusted image
 * URL and the model to the holder's URL overload.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage.banneressay.banneressayshift

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.dailynewspage.essaylistpage.banneressay.BannerEssayItemViewHolder
import com.example.android_cmdailynews.dataclass.BannerEssayInfo

class BannerEssayViewPagerAdapter(
    private val mutableList: List<BannerEssayInfo>,
    private val clickHandler: ClickHandler?,
    private val autoScrollController: BannerEssayItemViewHolder.AutoScrollController,
) : RecyclerView.Adapter<BannerEssayInnerItemViewHolder>() {

    companion object {
        private const val TAG = "BannerEssayViewPagerAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerEssayInnerItemViewHolder {
        val view:View = LayoutInflater.from(parent.context).inflate(
            R.layout.banner_essay_inner_item_view_holder,
            parent,
            false
        )
        return BannerEssayInnerItemViewHolder(view,clickHandler,autoScrollController)
    }

    override fun getItemCount(): Int {
        return mutableList.size
    }

    override fun onBindViewHolder(holder: BannerEssayInnerItemViewHolder, position: Int) {
        val bannerEssayInfo = mutableList[position]
        val urlString = bannerEssayInfo.imageUrl
        // "_M" has no regex metacharacters, so toRegex matches it literally and the substring is
        // removed. The holder's own replace on a host URL then finds nothing left to change.
        val newUrl = if (urlString.contains("http://static.newsapp.example/")) {
            urlString.replace("_M".toRegex(), "")
        } else {
            urlString
        }
        holder.bind(bannerEssayInfo.title, newUrl, mutableList[position])
    }
}
