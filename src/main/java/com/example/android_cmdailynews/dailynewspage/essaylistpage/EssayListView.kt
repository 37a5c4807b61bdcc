/*
 * Lists the callbacks EssayListPresenter uses to drive the screen: pushing row lists, resetting
 * the list and footer, stopping the refresh indicator and skeleton, and reporting network
 * failures.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage

import com.example.android_cmdailynews.basemvp.BaseView
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel

interface EssayListView : BaseView {

    fun onFailure()
    fun getEssayList()
    fun updateList(viewHolderBaseModelList: List<ViewHolderDataBaseModel>)
    fun setIsLoaded()
    fun showInternetFailureToast()
    fun reset()
    fun cancelRefreshBall()
    fun resetBanner()
    fun resetFoot()
    fun setIsShowProgress(isShow: Boolean)
    fun hideSkeleton()
}
