/*
 * Keeps the adapter rows as the banner at index 0, then every essay in the order it arrived, then
 * one footer row. update(BannerEssayInfoSet) swaps the banner slot. update(essays) appends the
 * essays, rewrites rows 1 to n and gives each essay a date label. clear restores the starting list
 * of two rows.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage

import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.BannerEssayInfoSet
import com.example.android_cmdailynews.dataclass.EssayInfo
import com.example.android_cmdailynews.dataclass.FootFakeData
import com.example.android_cmdailynews.utils.Logger

import java.text.SimpleDateFormat
import java.util.Calendar

class ViewHolderBaseModelListHelper {
    private val bannerEssayInfoSet = BannerEssayInfoSet(mutableListOf())
    private val essayInfoMutableList = mutableListOf<EssayInfo>()
    private val footFakeData = FootFakeData(true)

    val viewHolderBaseModelMutableList = mutableListOf<ViewHolderDataBaseModel>()

    init {
        viewHolderBaseModelMutableList.add(bannerEssayInfoSet)
        viewHolderBaseModelMutableList.add(footFakeData)
    }
    fun update(bannerEssayInfoSet: BannerEssayInfoSet){
        if (viewHolderBaseModelMutableList.size > 0){
            viewHolderBaseModelMutableList[0] = bannerEssayInfoSet
        }else{
            viewHolderBaseModelMutableList.add(bannerEssayInfoSet)
        }
    }

    /**
     * Writes dateString into each stored essay object itself, so labels are computed again for all
     * essays on every update.
     */
    private fun calculateDateViewHolderBaseModel(): MutableList<ViewHolderDataBaseModel>{
        val viewHolderBaseModelList = mutableListOf<ViewHolderDataBaseModel>()

        if (essayInfoMutableList.isEmpty()) return viewHolderBaseModelList

        for (i in 0 until essayInfoMutableList.size){
            val currentEssay = essayInfoMutableList[i]

            currentEssay.dateString = getDateString(currentEssay.createTime)
            viewHolderBaseModelList.add(currentEssay)
        }
        return viewHolderBaseModelList
    }

    /**
     * unixTime is read as milliseconds, which matches the seconds-to-milliseconds conversion the
     * presenter does on the blog-id path.
     */
    private fun getDateString(unixTime: Long): String{
        val calendar = Calendar.getInstance()

        calendar.timeInMillis = unixTime

        // Show the year only for dates outside the current year
        val simpleDateFormat = if (calendar.get(Calendar.YEAR) != (Calendar.getInstance().get(Calendar.YEAR))){
            SimpleDateFormat("yy/MM/dd")
        }else{
            SimpleDateFormat("MM/dd")
        }

        return simpleDateFormat.format(calendar.time)
    }
    /**
     * All essays received so far are laid out again on every call. Slot 0 stays the banner, so
     * essay k lands at index k+1, overwriting existing rows before appending. The footer row is
     * appended again only when an essay has taken its place, so there is only ever one.
     */
    fun update(essayInfoMutableList: MutableList<EssayInfo>){
        addEssayList(essayInfoMutableList)

        val currentSize = viewHolderBaseModelMutableList.size
        val list = calculateDateViewHolderBaseModel()
        val newSize = list.size
        // currentSize is taken before the loop. For example, rows [banner, footer] and 3 essays:
        // i=1 overwrites the footer, i=2 and i=3 append, and then the footer is added again,
        // giving five rows. A next page of 2 rewrites indices 1 to 4 and appends the fifth essay.
        for (i in 1..newSize){
            val essayInfo = list[i-1]
            if (i < currentSize){
                viewHolderBaseModelMutableList[i] = essayInfo
            }else{
                viewHolderBaseModelMutableList.add(essayInfo)
            }
        }
        if (viewHolderBaseModelMutableList.last() != footFakeData) viewHolderBaseModelMutableList.add(footFakeData)
    }
    private fun addEssayList(essayInfoMutableList: MutableList<EssayInfo>){
        this.essayInfoMutableList.addAll(essayInfoMutableList)
    }
    /**
     * The banner slot goes back to this helper's own empty set, so a banner passed to
     * update(BannerEssayInfoSet) earlier is dropped.
     */
    fun clear(){
        Logger.d("testUpdateList","clear")
        viewHolderBaseModelMutableList.clear()
        essayInfoMutableList.clear()
        viewHolderBaseModelMutableList.add(bannerEssayInfoSet)
        viewHolderBaseModelMutableList.add(footFakeData)
    }

}
