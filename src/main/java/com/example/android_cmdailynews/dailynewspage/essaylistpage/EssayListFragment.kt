/*
 * Shows one category's paginated article list, taking its CategoryParameter from the fragment
 * arguments. Loading is handed to an EssayListPresenter, which calls back through the
 * EssayListView methods. A CommonAdapter built from banner, essay, date and footer view-holder
 * factories displays the results. onViewCreated requests the first page behind a skeleton overlay,
 * which hideSkeleton removes after a 500 ms delay. Pull-to-refresh and the no-network retry button
 * request the first page again with startCallEssayListApi(true), while reaching the list bottom
 * requests the next page with false, and isLoaded ignores further bottom events until resetFoot or
 * setIsLoaded clears it. Most callbacks post their adapter work to a view's queue, so it runs on
 * the main thread whichever thread calls them.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.ClickHandler
import com.example.android_cmdailynews.commonadapter.CommonAdapter
import com.example.android_cmdailynews.commonadapter.FootItemViewHolder
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.contentpage.ContentActivity
import com.example.android_cmdailynews.dailynewspage.ScrollToTopHelper
import com.example.android_cmdailynews.dailynewspage.TabType
import com.example.android_cmdailynews.dailynewspage.essaylistpage.banneressay.BannerEssayItemViewHolder
import com.example.android_cmdailynews.dataclass.BannerEssayInfo
import com.example.android_cmdailynews.dataclass.CategoryParameter
import com.example.android_cmdailynews.dataclass.ContentActivityInfo
import com.example.android_cmdailynews.dataclass.EssayInfo
import com.example.android_cmdailynews.events.EventController
import com.example.android_cmdailynews.network.NetworkController
import com.example.android_cmdailynews.utils.CustomRemoteConfig
import com.example.android_cmdailynews.utils.Logger
import com.google.firebase.analytics.FirebaseAnalytics

class EssayListFragment : Fragment(), EssayListView, ScrollToTopHelper {

    private val TAG = "TAG_EssayListFragment"

    /**
     * Must equal the literal written in newInstance, which cannot see this instance-level
     * constant, so the two strings are kept matching by hand.
     */
    private val KEY_CATEGORY_PARAMETER = "category_parameter"

    /**
     * First read happens inside initRecyclerView, when the banner factory takes the title, so
     * arguments must already be set by then.
     */
    private val categoryParameter by lazy { getCategoryParameterFromBundle() }

    //region Lateinit var
    //SkeletonScreen>>用來顯示畫面骨架
    internal lateinit var skeletonScreen: SkeletonScreen
    /**
     * Assigned only in showNoNetworkView; hideNoNetworkView is reached only from the retry button
     * created there, so it is initialised before use.
     */
    private lateinit var noNetworkScreen: SkeletonScreen
    //endregion

    //region Var
    //負責更新list，且處理action
    private var commonAdapter: CommonAdapter? = null
    //處理事件後交由上層處理(EssayListFragment)的分層
    internal var essayListPresenter: EssayListPresenter? = null
    //是否最後拉到底部
    private var isLoaded = false
    /**
     * Guards load-more: set to true just before a next-page request, and cleared again by
     * resetFoot or setIsLoaded.
     */
    private var isFromContent = false
    //endregion

    companion object {
        /**
         * Stores the parameter under the key that getCategoryParameterFromBundle reads back.
         */
        fun newInstance(categoryParameter: CategoryParameter): EssayListFragment {
            return EssayListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("category_parameter", categoryParameter)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_essay_list, container, false)
    }

    /**
     * The adapter and listeners must exist before the presenter starts, because its callbacks post
     * straight into the adapter; skeletonScreen is assigned after the request starts and is read
     * only inside hideSkeleton's delayed block.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
        essayListPresenter = EssayListPresenter(this, categoryParameter)
        essayListPresenter?.startCallEssayListApi(true)
        skeletonScreen = showSkeleton()
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so returning to the page offline raises the no-network overlay
        // over rootView.
        if(!NetworkController.checkNetwork(context)){
            showNoNetworkView()
        }
    }

    override fun onPause() {
        Logger.d("testLifeCycle", "onPause")
        super.onPause()
    }

    override fun onDestroy() {
        // Cancels the presenter's work before the fragment is torn down, so no further view
        // callbacks are started from it.
        essayListPresenter?.cancel()

        super.onDestroy()
    }

    /**
     * Missing arguments or a missing key fall back to the first remote-config category; an empty
     * list there throws IndexOutOfBoundsException.
     */
    private fun getCategoryParameterFromBundle(): CategoryParameter {
        return arguments?.getParcelable(KEY_CATEGORY_PARAMETER)
            ?: CustomRemoteConfig.instance.categoryParameterList[0] // Fallback to default
    }

    private fun showSkeleton(): SkeletonScreen {
        // Skeleton overlays rootView with the placeholder layout; the returned handle is kept so
        // hideSkeleton can remove it.
        return  Skeleton.bind(requireView().findViewById<FrameLayout>(R.id.rootView))
            .load(R.layout.fragment_skeleton_essay_list)
            .shimmer(false)
            .show()
    }

    private fun showNoNetworkView() {
        // Each call binds a fresh overlay and overwrites the previous handle, and the retry button
        // is looked up only after the overlay layout is loaded.
        noNetworkScreen = Skeleton.bind(requireView().findViewById<FrameLayout>(R.id.rootView))
            .load(R.layout.fragment_no_internet)
            .shimmer(false)
            .show()

        //重整功能
        val retryButton = requireView().findViewById<Button>(R.id.retry_button)
        // Once the network is back, retry hides the overlay and asks for the first page again.
        retryButton.setOnClickListener {
            // While the check fails, a tap does nothing and the overlay stays.
            if(NetworkController.checkNetwork(context)) {
                hideNoNetworkView()
                doOnRefresh()
            }
        }
    }

    private fun hideNoNetworkView() {
        noNetworkScreen.hide()
    }

    private fun initRecyclerView() {
        commonAdapter = genCommonAdapter()
        //設定recyclerViewLayoutManager
        requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView).layoutManager = LinearLayoutManager(requireContext())
        //recyclerView指定adapter
        requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView).adapter = commonAdapter
        //設定滑到底部的監聽
        setScrollToFootListener()
        //設定下拉更新翻滾球
        setSwipeRefreshLayout()
        //設定停留時間事件
        setDurationEvent()
    }

    /**
     * Sends the tapped id plus the noteId of every essay in the presenter's current model, in list
     * order, or an empty list when the presenter or list is null.
     */
    private fun doOnClick(noteId: Long) {
        val contentActivityInfo = ContentActivityInfo(noteId, essayListPresenter?.essayListModel?.essayList?.map { it.noteId.toLong() } ?: emptyList(), categoryParameter)

        startActivity(context?.let { ContentActivity.jumpFromNoteId(it, contentActivityInfo) })
    }

    private fun genBannerEssayItemViewHolderFactory(): BaseViewHolder.Factory {
        val bannerEssayClick =object : ClickHandler{
            //防止在短時間內多次被點
            private var canClick = true

            // Debounce: after a handled tap canClick stays false for 1000 ms, so a double tap
            // opens only one page.
            override fun onClick(essayInfo: ViewHolderDataBaseModel?, pos: Int) {
                if (!canClick) return

                val bannerEssayInfo = essayInfo as? BannerEssayInfo
                Logger.d(TAG, "${bannerEssayInfo?.noteId ?: "empty"}")
                // On the ALL tab the banner opens through the dynamic-link entry with the RSS list
                // ids and then finishes the host activity; other tabs use doOnClick. A missing
                // noteId becomes Long.MAX_VALUE.
                if(categoryParameter.tabType == TabType.ALL) {
                    activity?.let { context ->
                        val intent = ContentActivity.jumpFromDynamicLink(context, bannerEssayInfo?.noteId ?: Long.MAX_VALUE,
                            essayListPresenter?.essayListModel?.rssEssayList?.map { it.noteId.toLong() } ?: ArrayList()
                        )
                        context.startActivity(intent)
                        context.finish()
                    }
                }else{
                    doOnClick(bannerEssayInfo?.noteId ?: Long.MAX_VALUE)
                }
                //埋event
                setViewTopArticleEvent(bannerEssayInfo?.title ?: "")

                //1秒內不可再次點擊
                canClick = false
                // If the view is already gone, the reset is never posted and this handler keeps
                // ignoring taps.
                view?.postDelayed({
                    canClick = true
                }, 1000L)
            }
        }
        // Each genFactories call builds new handlers, so every adapter gets its own debounce
        // flags.
        return BannerEssayItemViewHolder.Factory(bannerEssayClick, categoryParameter.title)
    }

    private fun setViewTopArticleEvent(title: String) {
        EventController.setViewTopArticle(requireContext(), categoryParameter.category, title)
    }

    private fun setViewArticleEvent(title: String) {
        EventController.setViewArticle(requireContext(), categoryParameter.category, title)
    }

    private fun genEssayListItemViewHolderFactory(): BaseViewHolder.Factory {
        val essayListClick = object : ClickHandler {
            //防止在短時間內多次被點
            private var canClick = true

            // Same 1000 ms debounce as the banner handler, but the essay is always opened through
            // doOnClick and logged as a normal article view.
            override fun onClick(essayInfo: ViewHolderDataBaseModel?, pos: Int) {
                if (!canClick) return

                val info = essayInfo as? EssayInfo
                doOnClick(info?.noteId?.toLong() ?: Long.MAX_VALUE)
                //埋event
                setViewArticleEvent(info?.title ?: "")

                //1秒內不可再次點擊
                canClick = false
                view?.postDelayed({
                    canClick = true
                }, 1000L)
            }
        }
        return EssayInfoItemViewHolder.Factory(essayListClick)
    }

    private fun genFootItemViewHolderFactory(): BaseViewHolder.Factory {
        // A null handler means footer rows do not react to taps; the date factory below is built
        // the same way.
        return FootItemViewHolder.Factory(null)
    }

    private fun genDateItemViewHolderFactory(): BaseViewHolder.Factory {
        return DateItemViewHolder.Factory(null)
    }

    //用來生成list
    private fun genFactories(): List<BaseViewHolder.Factory> {
        val bannerEssayItemViewHolderFactory = genBannerEssayItemViewHolderFactory()
        val essayListItemViewHolderFactory = genEssayListItemViewHolderFactory()
        val dateItemViewHolderFactory = genDateItemViewHolderFactory()
        val footItemViewHolderFactory = genFootItemViewHolderFactory()

        val factoryList = arrayListOf<BaseViewHolder.Factory>()
        factoryList.add(bannerEssayItemViewHolderFactory)
        factoryList.add(essayListItemViewHolderFactory)
        factoryList.add(dateItemViewHolderFactory)
        factoryList.add(footItemViewHolderFactory)

        return factoryList
    }

    private fun genCommonAdapter(): CommonAdapter {
        return CommonAdapter(genFactories())
    }

    //region Interface Function
    override fun setIsLoaded() {
        // Despite the name, this clears the guard so the next bottom-of-list event may request
        // another page.
        isLoaded = false
    }

    override fun cancelRefreshBall() {
        // Posted so the spinner is changed on the main thread whichever thread the presenter calls
        // from.
        requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView).post {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    override fun setIsShowProgress(isShow: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).post{
            commonAdapter?.setIsShowProgressBar(isShow)
        }
    }

    override fun showInternetFailureToast() {
        //切換到主執行緒顯示toast
        requireActivity().runOnUiThread {
            Toast.makeText(requireContext(), "網路連線異常，請稍後再嘗試", Toast.LENGTH_SHORT).show()
        }
    }

    override fun resetFoot() {
        // Hiding the footer spinner and clearing the guard happen in one posted block, so the next
        // page can be requested only after the spinner is gone.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).post {
            commonAdapter?.setIsShowProgressBar(false)
            //下次滾到底部請求新一頁的資料
            isLoaded = false
        }
    }

    //更新list
    override fun updateList(newList: List<ViewHolderDataBaseModel>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).post{
            commonAdapter?.updateData(newList)
        }
    }

    override fun getEssayList() {
        essayListPresenter?.startCallEssayListApi(true)
    }

    override fun reset() {
        //clearItem
        requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView).post {
            commonAdapter?.clearEssayListData()
        }
    }

    override fun onFailure() {
        requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView).post {
            // After a failed load the banner is frozen until doOnRefresh re-enables it.
            commonAdapter?.setCanUpdateBanner(false)
        }
    }

    override fun hideSkeleton() {
        // Handler() is created inside runOnUiThread, so it uses the main looper; after 500 ms the
        // skeleton is hidden and the presenter is told update(false). With no activity attached,
        // nothing runs and the skeleton stays.
        activity?.runOnUiThread {
            Handler().postDelayed({
                skeletonScreen.hide()
                essayListPresenter?.update(false)
            }, 500L)
        }
    }

    override fun resetBanner() {
        // Unlike the other callbacks, this calls the adapter directly on the caller's thread
        // instead of posting.
        commonAdapter?.resetBanner()
    }
    //endregion

    override fun scrollToTop() {
        // Posting lets any pending adapter update lay out before the jump to position 0.
        requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView).post {
            requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView).scrollToPosition(0)
        }
    }

    private fun setScrollToFootListener() {
        requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView).addOnScrollListener(object : LoadMoreRecyclerViewOnScrollListener() {
            override fun onLoading(countItem: Int, lastItem: Int) {
                // The footer spinner is shown on every bottom event, including ones the guard
                // below ignores.
                setIsShowProgress(true)

                if (isLoaded) return

                // Set before the request starts: its response may clear it again before doOnFoot returns.
                isLoaded = true

                doOnFoot()
            }
        })
    }

    private fun doOnFoot() {
        Logger.d("testUpdateData", "doOnFoot")
        // false asks the presenter for the next page rather than the first.
        essayListPresenter?.startCallEssayListApi(false)
    }

    private fun setSwipeRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorAppRed)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Refresh asks for the first page only when the network check passes. Otherwise it
            // stops the spinner and shows the no-network screen instead.
            if(NetworkController.checkNetwork(context)){
                // Offline, the spinner must be stopped by hand, since no request will finish and
                // clear it.
                doOnRefresh()
            }else{
                cancelRefreshBall()
                showNoNetworkView()
            }
        }
    }

    /**
     * Banner updates are re-enabled first, so a refresh after onFailure can replace the banner
     * again.
     */
    private fun doOnRefresh() {
        //讓下拉更新當前頁的資料
        commonAdapter?.setCanUpdateBanner(true)
        //下拉更新
        essayListPresenter?.startCallEssayListApi(true)
    }

    fun getRecyclerViewPosition(): Int {
        // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible; 0 is
        // returned only if the layout manager is not a LinearLayoutManager.
        return (requireView().findViewById<RecyclerView>(R.id.essay_list_recyclerView).layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: 0
    }

    private fun setDurationEvent() {
        // Runs once each time the view is created; tabs other than these four set no screen name
        // and log no event.
        when(categoryParameter.tabType) {
            TabType.ALL -> {
                FirebaseAnalytics.getInstance(requireContext()).setCurrentScreen(requireActivity(), "LabelAllDurationTime", "EssayListFragment")
                FirebaseAnalytics.getInstance(requireContext()).logEvent("LabelAllDurationTime", Bundle())
            }
            TabType.PEOPLE -> {
                FirebaseAnalytics.getInstance(requireContext()).setCurrentScreen(requireActivity(), "LabelPeopleDurationTime", "EssayListFragment")
                FirebaseAnalytics.getInstance(requireContext()).logEvent("LabelPeopleDurationTime", Bundle())
            }
            TabType.HEALTH -> {
                FirebaseAnalytics.getInstance(requireContext()).setCurrentScreen(requireActivity(), "LabelHealthyDurationTime", "EssayListFragment")
                FirebaseAnalytics.getInstance(requireContext()).logEvent("LabelHealthyDurationTime", Bundle())
            }
            TabType.MONEY -> {
                FirebaseAnalytics.getInstance(requireContext()).setCurrentScreen(requireActivity(), "LabelMoneyDurationTime", "EssayListFragment")
                FirebaseAnalytics.getInstance(requireContext()).logEvent("LabelMoneyDurationTime", Bundle())
            }
            else -> {
                //do nothing
            }
        }
    }
}
