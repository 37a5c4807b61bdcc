/*
 * Loads a category's essays one page at a time, builds a banner to go with them, and passes both
 * to a ViewHolderBaseModelListHelper whose row list is pushed to the EssayListView.
 * startCallEssayListApi uses blog-id paging when the category has no tags and tag paging
 * otherwise. A good response goes to doOnResponse, which builds the banner first (from an RSS
 * request on the ALL tab, otherwise from the returned essays) and then appends the essays in
 * updateView. Two flags track the two halves of a load, and the refresh indicator stops only once
 * both are set. The paging cursor is saved before each request and restored on failure.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage

import com.example.android_cmdailynews.basemvp.BasePresenter
import com.example.android_cmdailynews.dailynewspage.TabType
import com.example.android_cmdailynews.dataclass.BannerEssayInfo
import com.example.android_cmdailynews.dataclass.BannerEssayInfoSet
import com.example.android_cmdailynews.dataclass.CategoryParameter
import com.example.android_cmdailynews.dataclass.EssayInfo
import com.example.android_cmdailynews.network.NetworkController
import com.example.android_cmdailynews.network.responseobject.BaseResponseObject
import com.example.android_cmdailynews.network.responseobject.EssayListResponseObject
import com.example.android_cmdailynews.network.responseobject.RssResponseObject
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.Logger
import com.google.gson.JsonArray

import java.net.SocketTimeoutException

import kotlin.random.Random

import okhttp3.Call

/**
 * essayListView is a nullable var so that cancel can drop it; the callbacks check it for null or
 * call through ?.
 */
class EssayListPresenter(private var essayListView: EssayListView?, private val categoryParameter: CategoryParameter):BasePresenter() {

    companion object{
        private const val TAG = "EssayListPresenter"
        /**
         * Essays asked for per page by both request kinds; FETCH_DAY is sent only with the blog-id
         * request.
         */
        private const val FETCH_SIZE = 20
        private const val FETCH_DAY = 365
        private const val BANNER_FETCH_SIZE = 5
    }
    /**
     * Keeps every essay and RSS note received, for other code to read; the rows shown on screen
     * come from viewHolderBaseModelListHelper instead.
     */
    val essayListModel = EssayListModel(BannerEssayInfoSet(mutableListOf()), mutableListOf(), mutableListOf(),mutableListOf())
    private val viewHolderBaseModelListHelper = ViewHolderBaseModelListHelper()

    /**
     * Paging cursor, set to the noteId of the last essay received and sent with the next request.
     * For example, a page ending at noteId 880 makes the next request carry 880.
     */
    private var currentNoteIdAllPage = 0L
    private var tmpCurrentNoteIdAllPage = currentNoteIdAllPage
    /**
     * Set by getBannerEssay and updateView; hideRefreshBall and cancelRefreshBallOnFailure clear
     * both together.
     */
    private var isLoadBannerFinished = false
    private var isLoadListFinish = false



    /**
     * Resets both the helper's rows and the model's lists, but rssEssayList is left as it is.
     */
    private fun clearList(){
        viewHolderBaseModelListHelper.clear()
        essayListModel.viewHolderDataBaseModelList.clear()
        essayListModel.essayList.clear()
        essayListModel.bannerEssayInfoSet.mutableList.clear()
    }

    /**
     * On a first call nothing is pushed until both halves are done, so the first page shows banner
     * and essays together. Load-more calls push the rows at once.
     */
    fun update(isFirstCall: Boolean){
        if (!isLoadListFinish || !isLoadBannerFinished){
            if (!isFirstCall){
                essayListView?.updateList(viewHolderBaseModelListHelper.viewHolderBaseModelMutableList)
            }
            return
        }else{
            essayListView?.updateList(viewHolderBaseModelListHelper.viewHolderBaseModelMutableList)
        }
    }

    private fun getEssayListByBlogId(isFirstCall: Boolean){
        // Marks the list as pending and saves the cursor before a first call overwrites it, so
        // onFailure can restore it.
        isLoadListFinish = false
        saveTmpCurrentNoteId()
        if (isFirstCall){
            currentNoteIdAllPage = Long.MAX_VALUE
        }

        NetworkController.instance.getBlogEssayList(TAG,currentNoteIdAllPage,
            FETCH_SIZE, FETCH_DAY, categoryParameter.blogId,false,EssayListResponseObject(),
            object : NetworkController.CustomCallback {
                override fun onResponse(call: Call, baseResponseObject: BaseResponseObject) {
                    // A response of another type, or one with a null list, counts as an empty
                    // page.
                    val essayList = (baseResponseObject as? EssayListResponseObject)?.mutableList?:mutableListOf()

                    // Create times arrive in seconds; convert to milliseconds
                    essayList.forEach {
                        it.createTime = it.createTime*1000
                    }

                    if (essayList.isNotEmpty()){
                        doOnResponse(essayList,isFirstCall)
                    }else{
                        essayListView?.cancelRefreshBall()
                    }
                }

                override fun onFailure(call: Call, e: Exception) {
                    // A null view means cancel has run, so the failure is ignored and the cursor
                    // is not rolled back.
                    if (essayListView == null) return

                    // On a timeout the view's getEssayList is called, and the rollback and failure
                    // handling below still run.
                    if (e is SocketTimeoutException) {
                        essayListView?.getEssayList()
                    }
                    updateCurrentNoteIdFromTmp()
                    cancelRefreshBallOnFailure()
                    essayListView?.showInternetFailureToast()
                    essayListView?.resetFoot()
                }

            })
    }
    private fun getEssayListByTags(isFirstCall: Boolean){
        saveTmpCurrentNoteId()
        if (isFirstCall)
            // Tag paging starts from 0, while blog-id paging starts from Long.MAX_VALUE.
            currentNoteIdAllPage = 0
        isLoadListFinish = false

        // startCallEssayListApi only comes here with a non-empty tag list, so the array is never
        // empty on that path.
        val tags = JsonArray().apply {
            categoryParameter.tagsForNoBlogId?.forEach {
                this.add(it)
            }
        }
        NetworkController.instance.getEssayListByTags(TAG, CustomConfig.instance.appId,"","",
            tags,currentNoteIdAllPage,FETCH_SIZE,EssayListResponseObject(),object: NetworkController.CustomCallback{
                override fun onFailure(call: Call, e: Exception) {
                    if (essayListView == null)
                        return
                    Logger.d("testOnFailure",e.toString())
                    if (e is SocketTimeoutException){
                        essayListView?.getEssayList()
                    }
                    updateCurrentNoteIdFromTmp()
                    essayListView?.showInternetFailureToast()
                    essayListView?.resetFoot()
                    cancelRefreshBallOnFailure()
                }

                override fun onResponse(call: Call, baseResponseObject: BaseResponseObject) {
                    val essayList = (baseResponseObject as? EssayListResponseObject)?.mutableList?:mutableListOf()
                    // Unlike the blog-id path, an empty page still goes through doOnResponse, so
                    // on a first call it clears the rows and leaves an empty banner.
                    doOnResponse(essayList,isFirstCall)
                    // Does nothing until both flags are set, which on the ALL tab waits for the
                    // RSS callback.
                    hideRefreshBall()
                }

            })
    }
    /**
     * Stops the indicator and resets the flags only when banner and list are both done, so the
     * next load starts from a pending state.
     */
    private fun hideRefreshBall(){
        if (isLoadBannerFinished && isLoadListFinish){
            essayListView?.cancelRefreshBall()
            isLoadBannerFinished = false
            isLoadListFinish = false
        }
    }
    /**
     * Unlike hideRefreshBall, this resets the flags and stops the indicator whatever state the
     * load is in.
     */
    private fun cancelRefreshBallOnFailure(){
        isLoadBannerFinished = false
        isLoadListFinish = false
        essayListView?.cancelRefreshBall()
    }

    fun startCallEssayListApi(isFirstCall:Boolean){
        if (categoryParameter.tagsForNoBlogId.isNullOrEmpty()){
            getEssayListByBlogId(isFirstCall)
        }else {
            getEssayListByTags(isFirstCall)
        }
    }
    private fun startGetRssBannerEssayList(essayInfoList: MutableList<EssayInfo> , isFirstCall: Boolean){
        NetworkController.instance.getRssBannerEssay(TAG, RssResponseObject(),object: NetworkController.CustomCallback{
            override fun onResponse(call: Call, baseResponseObject: BaseResponseObject) {
                // RSS notes pile up in the model, because clearList does not empty rssEssayList.
                essayListModel.rssEssayList.addAll((baseResponseObject as? RssResponseObject)
                        ?.mutableList?: mutableListOf())
                getBannerEssay((baseResponseObject as? RssResponseObject)?.mutableList?:mutableListOf(), isFirstCall)
               updateView(essayInfoList,isFirstCall)
            }

            // Without the RSS notes the page is still shown, under an empty banner.
            override fun onFailure(call: Call, e: Exception) {
                getBannerEssay(mutableListOf(), isFirstCall)
                updateView(essayInfoList,isFirstCall)
            }
        })
    }
    /**
     * Picks up to BANNER_FETCH_SIZE distinct entries in random order, removing each pick so none
     * repeats. Three essays give all three shuffled, and an empty list gives an empty banner.
     */
    private fun randomFiveEssayToBanner(essayList: MutableList<EssayInfo>) : MutableList<BannerEssayInfo>{
        val bannerEssayInfoList = mutableListOf<BannerEssayInfo>()

        val randomBannerEssayInfoList = mutableListOf<BannerEssayInfo>()

        essayList.forEach { bannerEssayInfoList.add(EssayInfo.toBannerEssayInfo(it)) }
        var size = 0
        if (bannerEssayInfoList.isNotEmpty()){
            while (size < BANNER_FETCH_SIZE && bannerEssayInfoList.isNotEmpty()){
                // nextInt(size) gives 0 to size-1, and removeAt shrinks the pool. With 7 essays,
                // the five picks come from pools of 7, 6, 5, 4 and 3.
                val random = Random.nextInt(bannerEssayInfoList.size)
                randomBannerEssayInfoList.add(bannerEssayInfoList[random])
                bannerEssayInfoList.removeAt(random)
                size ++
            }
        }
        return randomBannerEssayInfoList
    }
    private fun getBannerEssay(essayList: MutableList<EssayInfo>,isFirstCall: Boolean) {
        // Set first so that update and hideRefreshBall below see the banner as done.
        isLoadBannerFinished = true
        // Only a first call, with the list still pending, rebuilds the banner; load-more calls
        // keep it. clearList must run before the banner goes into slot 0, because clearing puts
        // the helper's empty banner back there.
        if (!isLoadListFinish && isFirstCall){
            val bannerEssayInfoSet = BannerEssayInfoSet(
                randomFiveEssayToBanner(
                    essayList
                )
            )
            clearList()
            essayListView?.reset()
            viewHolderBaseModelListHelper.update(bannerEssayInfoSet)
        }
        // On a first call this pushes nothing yet, because isLoadListFinish is still false.
        update(isFirstCall)
        hideRefreshBall()
    }
    /**
     * Both branches run getBannerEssay before updateView, so the banner is in slot 0 before the
     * essays are laid out.
     */
    fun doOnResponse(essayInfoList: MutableList<EssayInfo>, isFirstCall: Boolean){
        essayListView?.hideSkeleton()
        if (categoryParameter.tabType == TabType.ALL){
            startGetRssBannerEssayList(essayInfoList,isFirstCall)
        }else{
            getBannerEssay(essayInfoList,isFirstCall)
            updateView(essayInfoList,isFirstCall)
        }
    }
    private fun updateView(essayList: MutableList<EssayInfo>, isFirstCall: Boolean){
        isLoadListFinish = true
        // Clears only if the banner has not been built yet on a first call; both branches of
        // doOnResponse build it before this runs.
        if (!isLoadBannerFinished && isFirstCall){
            clearList()
            essayListView?.reset()
        }
        viewHolderBaseModelListHelper.update(essayList)
        update(isFirstCall)

        essayListModel.essayList.addAll(essayList)
        if (essayList.isNotEmpty()){
            // An empty page keeps the previous cursor.
            setCurrentNoteId(essayList[essayList.size -1].noteId.toLong())
        }
        essayListView?.setIsLoaded()
        hideRefreshBall()
    }

    private fun setCurrentNoteId(lastNoteId: Long){
        this.currentNoteIdAllPage = lastNoteId
    }
    // Remember the paging position so a failed request can roll it back
    private fun saveTmpCurrentNoteId(){
        tmpCurrentNoteIdAllPage = currentNoteIdAllPage
    }
    private fun updateCurrentNoteIdFromTmp(){
        currentNoteIdAllPage = tmpCurrentNoteIdAllPage
    }

    /**
     * Callbacks that arrive after this find a null view, so the screen is not updated.
     */
    override fun cancel() {
        essayListView = null
        NetworkController.instance.cancelCallByTag(TAG)
    }

}
