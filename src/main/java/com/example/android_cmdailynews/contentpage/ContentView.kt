/*
 * Defines what the presenter calls on the article page: adapter setup, analytics event, id
 * updates, first-use guide and adapter access.
 */
package com.example.android_cmdailynews.contentpage

import com.privovio.android_analytics.TimeEvent
import com.example.android_cmdailynews.basemvp.BaseView

interface ContentView : BaseView {
    fun setAdapter(
        nidList: List<Long>,
        index: Int,
    )

    fun setEventController(timeEvent: TimeEvent)

    fun notifyDataSetChanged(noteIdList: List<Long>)

    fun showUseGuide()

    val articleViewAdapter: ArticleViewAdapter?
}
