/*
 * Contract the presenter calls to have the screen build its tabbed pager and show today's date.
 */
package com.example.android_cmdailynews.dailynewspage

import com.example.android_cmdailynews.basemvp.BaseView

interface DailyNewsView: BaseView {

    fun setViewPagerAndTabLayout()

    fun initDate(dayString: String, monthString: String, yearString: String)
}
