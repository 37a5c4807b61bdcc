/*
 * Calls onLoading when a LinearLayoutManager list is scrolled so that its last item is fully
 * visible. onScrollStateChanged records whether a drag or fling is under way, and onScrolled
 * checks that flag and the positions on every scroll event. Because of this, subclasses can get
 * onLoading more than once while the end stays in view during motion.
 */
package com.example.android_cmdailynews.dailynewspage.essaylistpage

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class LoadMoreRecyclerViewOnScrollListener : RecyclerView.OnScrollListener() {
    private var isScrolled = false
    private var lastItem = 0
    private var countItem = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        isScrolled = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager

        if (layoutManager is LinearLayoutManager) {
            countItem = layoutManager.itemCount
            lastItem = layoutManager.findLastCompletelyVisibleItemPosition()
            if (!isScrolled) {
                return
            }

            if (countItem == lastItem) {
                return
            }

            // With 22 items, lastItem 21 goes through and 20 returns.
            if (lastItem != countItem - 1) {
                return
            }
            onLoading(countItem, lastItem)
        }
    }

    abstract fun onLoading(countItem: Int, lastItem: Int)
}
