/*
 * Drives a swipeable article pager. From the launch info it gives the view's adapter the opened
 * note and its neighbour ids, and starts a page-duration analytics event for the category's tab.
 * As the user nears the end it fetches more note ids, by tag list or by blog id depending on the
 * category parameter, and pushes each page to the view through notifyDataSetChanged. The
 * isLoadListFinish flag is shared by scrolling and both fetch paths. cancel drops the view,
 * cancels requests made under TAG and ends the time event.
 */
package com.example.android_cmdailynews.contentpage

import android.app.Activity
import android.content.Intent
import com.privovio.android_analytics.TimeEvent
import com.example.android_cmdailynews.application.CustomApplication
import com.example.android_cmdailynews.basemvp.BasePresenter
import com.example.android_cmdailynews.dailynewspage.DailyNewsActivity
import com.example.android_cmdailynews.dailynewspage.TabType
import com.example.android_cmdailynews.dataclass.CategoryParameter
import com.example.android_cmdailynews.dataclass.ContentActivityInfo
import com.example.android_cmdailynews.events.EventController
import com.example.android_cmdailynews.events.PageAllDurationTimeEvent
import com.example.android_cmdailynews.events.PageHealthyDurationTimeEvent
import com.example.android_cmdailynews.events.PageMoneyDurationTimeEvent
import com.example.android_cmdailynews.events.PagePeopleDurationTimeEvent
import com.example.android_cmdailynews.network.NetworkController
import com.example.android_cmdailynews.network.responseobject.BaseResponseObject
import com.example.android_cmdailynews.network.responseobject.EssayListResponseObject
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.CustomRemoteConfig
import com.example.android_cmdailynews.utils.Logger
import com.google.gson.JsonArray
import okhttp3.Call

class ContentPresenter(private var contentView: ContentView?) : BasePresenter() {
    /**
     * Id of the note that was opened; later pages are searched until it is found in the loaded
     * list.
     */
    var id: Long = 0
    /**
     * Position of id in the list; indexOf makes it -1 when the id is not there.
     */
    private var index = 0

    /**
     * When true, scrolling never fetches more pages and back leads to DailyNewsActivity.
     */
    private var isFromDynamicLinks = false
    // False while a page request is out, so the pager asks for each page once.
    private var isLoadListFinish = true
    private val sharedPreference: SharePreferenceController =
        SharePreferenceController.getInstance(CustomApplication.instance)
    /**
     * First remote category until setInfo supplies one.
     */
    private var categoryParameter: CategoryParameter =
        CustomRemoteConfig.instance.categoryParameterList[0]
    private var tabType = TabType.ALL
    /**
     * Set by setPageDurationEvent; while null, cancel and onBackPressed end a new all-tab event
     * instead.
     */
    private var timeEvent: TimeEvent? = null
    /**
     * Read once and cached by lazy, even if null, so the adapter must exist by first access or
     * paging never starts.
     */
    private val noteIdList by lazy {
        contentView?.articleViewAdapter?.noteIdList
    }

    /**
     * Ends the same event that setPageDurationEvent handed to the view, so durations stop with the
     * page.
     */
    override fun cancel() {
        contentView = null
        NetworkController.instance.cancelCallByTag(TAG)
        EventController.endTimeEvent(timeEvent ?: PageAllDurationTimeEvent())
    }

    fun showFirstUseGuide() {
        // The flag is cleared after showing, so the guide appears only on the first use.
        if (sharedPreference.isFirstUse) {
            contentView?.showUseGuide()
            sharedPreference.isFirstUse = false
        }
    }

    fun setInfo(contentActivityInfo: ContentActivityInfo?) {
        contentActivityInfo?.let {
            isFromDynamicLinks = it.isFromDynamicLinks
            id = it.nid
            // Gives -1 when the opened id is not in nidList, for example a link with an empty
            // list.
            index = it.nidList.indexOf(id)
            Logger.d(TAG, it.nidList.size.toString())
            contentView?.setAdapter(it.nidList, index)

            // A missing category falls back to the first remote entry, and the tab follows from
            // it.
            categoryParameter = it.categoryParameter ?: CustomRemoteConfig.instance
                .categoryParameterList[0]
            tabType = categoryParameter.tabType

            setPageDurationEvent(tabType)
            when {
                isFromDynamicLinks -> {
                    // A link with no list still shows the single opened note.
                    if (it.nidList.isEmpty()) {
                        contentView?.notifyDataSetChanged(mutableListOf(id))
                    }
                }

                // The opened note is the last loaded one, so fetch the next page
                id == noteIdList?.last() -> {
                    startCallEssayListApi(id)
                }
            }
        }
    }

    fun onPageScrolled(position: Int) {
        // Reaching the last loaded position fetches the next page, starting from the last id,
        // unless one is already on its way; link-opened pages never page further.
        if (position == noteIdList?.size?.minus(1) && isLoadListFinish) {
            if (isFromDynamicLinks.not()) {
                noteIdList?.last()?.let {
                    startCallEssayListApi(it)
                }
            }
        }
    }

    fun onBackPressed(activity: Activity) {
        // Other pages take no action here. A link-opened page goes back to the news list and ends
        // its duration event.
        if (isFromDynamicLinks) {
            jumpToDailyNewsActivity(activity)
            EventController.endTimeEvent(timeEvent ?: PageAllDurationTimeEvent())
        }
    }

    /**
     * HEALTH, MONEY and PEOPLE get their own events, and any other tab gets the all-tab event. It
     * is kept in timeEvent so that cancel ends it.
     */
    private fun setPageDurationEvent(tabType: TabType) {
        when (tabType) {
            TabType.HEALTH -> {
                contentView?.setEventController(PageHealthyDurationTimeEvent().also { timeEvent = it })
            }
            TabType.MONEY -> {
                contentView?.setEventController(PageMoneyDurationTimeEvent().also { timeEvent = it })
            }
            TabType.PEOPLE -> {
                contentView?.setEventController(PagePeopleDurationTimeEvent().also { timeEvent = it })
            }
            else -> {
                contentView?.setEventController(PageAllDurationTimeEvent().also { timeEvent = it })
            }
        }
    }

    private fun jumpToDailyNewsActivity(activity: Activity) {
        val intent = Intent()
        intent.setClass(activity, DailyNewsActivity::class.java)
        activity.startActivity(intent)
        // Finishing means back from the news list does not return to this page.
        activity.finish()
    }

    private fun startCallEssayListApi(currentNoteId: Long) {
        // An empty or missing tag list selects the blog-id fetch.
        if (categoryParameter.tagsForNoBlogId.isNullOrEmpty()) {
            getEssayListByBlogId(currentNoteId)
        } else {
            getEssayListByTags(currentNoteId)
        }
    }

    private fun getEssayListByTags(noteId: Long) {
        // Cleared before the request; failure or a handled response sets it again.
        isLoadListFinish = false
        val jsonArray = JsonArray().apply {
            categoryParameter.tagsForNoBlogId?.forEach {
                this.add(it)
            }
        }
        NetworkController.instance
            .getEssayListByTags(
                TAG,
                CustomConfig.instance.appId,
                "",
                "",
                jsonArray,
                noteId,
                FETCH_SIZE,
                EssayListResponseObject(),
                object : NetworkController.CustomCallback {
                    override fun onResponse(
                        call: Call,
                        baseResponseObject: BaseResponseObject,
                    ) {
                        updateNoteIdList(baseResponseObject)
                    }

                    override fun onFailure(
                        call: Call,
                        e: Exception,
                    ) {
                        isLoadListFinish = true
                    }
                },
            )
    }

    private fun getEssayListByBlogId(noteId: Long) {
        // Same guard as the tag fetch.
        isLoadListFinish = false
        NetworkController.instance.getBlogEssayList(
            TAG,
            noteId,
            FETCH_SIZE,
            FETCH_DAY,
            categoryParameter.blogId,
            false,
            EssayListResponseObject(),
            object : NetworkController.CustomCallback {
                override fun onResponse(
                    call: Call,
                    baseResponseObject: BaseResponseObject,
                ) {
                    updateNoteIdList(baseResponseObject)
                }

                override fun onFailure(
                    call: Call,
                    e: Exception,
                ) {
                    isLoadListFinish = true
                }
            },
        )
    }

    private fun updateNoteIdList(baseResponseObject: BaseResponseObject) {
        // The cast relies on the response being the EssayListResponseObject passed with the
        // request.
        val dataList = (baseResponseObject as EssayListResponseObject).mutableList
        val noteIdList = dataList.map {
            it.noteId.toLong()
        }.toMutableList()
        // Reset before updateInfo, which may start another fetch and clear it again.
        isLoadListFinish = true
        updateInfo(noteIdList)
        // The view receives only this page's ids.
        contentView?.notifyDataSetChanged(noteIdList)
    }

    private fun updateInfo(newNoteIdList: List<Long>) {
        // The adapter gets the new ids later, on the UI thread. If the opened note is in neither
        // list, keep fetching from the last new id, e.g. new ids [5, 4, 3] with id 9 fetch from 3;
        // an empty page ends the search.
        if (noteIdList?.contains(id) == false && id !in newNoteIdList && newNoteIdList.isNotEmpty()) {
            val lastNoteId = newNoteIdList.last()
            startCallEssayListApi(lastNoteId)
        } else {
            // Stays -1 if an empty page ended the search without finding id.
            index = noteIdList?.indexOf(id) ?: 0
        }
    }

    companion object {
        private const val TAG = "ContentPresenter"
        private const val FETCH_SIZE = 20
        private const val FETCH_DAY = 365
    }
}
