/*
 * Holds one essay list page's data: the banner set, the essay and RSS essay lists, and the row
 * models, which may contain nulls, that the row holders bind.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage

import com.example.android_cmdailynews.basemvp.BaseModel
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.BannerEssayInfoSet
import com.example.android_cmdailynews.dataclass.EssayInfo

data class EssayListModel(
    val bannerEssayInfoSet:BannerEssayInfoSet,
    val essayList: MutableList<EssayInfo>,
    val rssEssayList: MutableList<EssayInfo>,
    val viewHolderDataBaseModelList: MutableList<ViewHolderDataBaseModel?>) : BaseModel
