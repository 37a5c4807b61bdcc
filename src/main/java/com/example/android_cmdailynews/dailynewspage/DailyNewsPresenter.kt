/*
 * Sets up the daily news screen for its view: startSetting has the view build its pager and tabs,
 * then reads today's date and passes formatted strings to initDate. The view reference is nullable
 * and is cleared by cancel, so calls after cancel reach no view. cancel also cancels network calls
 * tagged with this presenter's TAG.
 */
package com.example.android_cmdailynews.dailynewspage

import com.example.android_cmdailynews.basemvp.BasePresenter
import com.example.android_cmdailynews.network.NetworkController
import com.example.android_cmdailynews.utils.DateFormatHelper
import java.util.Calendar

class DailyNewsPresenter(dailyNewsView: DailyNewsView) : BasePresenter() {

    private var dailyNewsView: DailyNewsView? = dailyNewsView

    companion object {
        private const val TAG = "DailyNewsPresenter"
    }

    fun startSetting() {
        dailyNewsView?.setViewPagerAndTabLayout()
        getCurrentDate()
    }

    override fun cancel() {
        dailyNewsView = null
        NetworkController.instance.cancelCallByTag(TAG)
    }

    /**
     * Calendar.MONTH is zero-based, so in March toDayMonth is 2; that raw value goes to
     * translateMonthString, and the year is sent as plain digits.
     */
    private fun getCurrentDate() {

        val currentDate = Calendar.getInstance()
        val toDayDate = currentDate[Calendar.DAY_OF_MONTH]
        val toDayMonth = currentDate[Calendar.MONTH]
        val toDayYear = currentDate[Calendar.YEAR]

        val monthString = DateFormatHelper.translateMonthString(toDayMonth)
        val dayString = DateFormatHelper.formatDateString(toDayDate)
        val yearString = toDayYear.toString()

        dailyNewsView?.initDate(dayString, monthString, yearString)
    }
}
