/*
 * Sends each user-interaction analytics event to two places: Firebase Analytics gets a Bundle of
 * string parameters, and AnalyticAdapter gets an Event or TimeEvent object that holds its own
 * parameters. Callers use the companion functions directly, and nothing is stored between calls,
 * so the caller must keep any timed event that spans screens. Category dwell times are chained:
 * each setLabel...DurationTime ends the event it is given and returns a newly started one, which
 * becomes the input of the next switch. Page and home-page timers are started by one call and
 * finished by endTimeEvent or setEndEnterTimeEvent with the same instance.
 */
package com.example.android_cmdailynews.events

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.android_analytics.Event
import com.privovio.android_analytics.TimeEvent
import com.google.firebase.analytics.FirebaseAnalytics

/**
 *
 * 使用此控制器來將發送事件與 Activity 事件分開
 *
 */
class EventController {
    companion object {
        /**
         * Firebase parameter keys. ViewArticleEvent, ViewTopArticleEvent and
         * ShareArticleSuccessEvent repeat the literals "From", "Title" and "To" for
         * AnalyticAdapter, so renaming a key here alone makes the two services report the same
         * value under different names.
         */
        private const val FROM_KEY = "From"
        private const val TO_KEY = "To"
        private const val TITLE_KEY = "Title"
        private const val CHANGE_FONT_SIZE_KEY = "Setup"

        /**
         * 透過Context, Activity, Activity的類別名字 還有名稱 來設定程式碼自帶的螢幕統計
         */
        fun setEnterHomePageTimeEvent(
            context: Context,
            activity: Activity,
            className: String,
            event: Event
        ) {
            // The screen name is the event's name and the screen class is the given className. The
            // same name is then logged as a Firebase event with no parameters, before
            // AnalyticAdapter receives the event object.
            FirebaseAnalytics.getInstance(context)
                .setCurrentScreen(activity, event.name, className)
            FirebaseAnalytics.getInstance(context).logEvent(event.name, null)
            AnalyticAdapter.logEvent(event)
        }

        /**
         * 進入首頁統計事件結束
         */
        fun setEndEnterTimeEvent(event: TimeEvent) {
            // Only AnalyticAdapter is told that the timer ended; no Firebase call is made here.
            AnalyticAdapter.logEndTimedEvent(event)
        }

        /**
         * 點擊全部分類事件發送
         */
        fun setClickAllCategoryTimeEvent(context: Context) {
            //事件名字
            val event = ClickAllCategoryEvent()
            //GA4事件發送，事件從firebase設定顯示事件名稱發送
            FirebaseAnalytics.getInstance(context).logEvent(event.name, null)
            AnalyticAdapter.logEvent(event)
        }

        /**
         * Same shape as setClickAllCategoryTimeEvent: a parameterless event is sent by name to
         * Firebase and as an object to AnalyticAdapter. setClickHealthyCategory and
         * setClickPeopleCategory follow the same pattern.
         */
        fun setClickMoneyCategory(context: Context) {
            val event = ClickMoneyCategoryEvent()
            //GA4事件發送，事件從firebase設定顯示事件名稱發送
            FirebaseAnalytics.getInstance(context).logEvent(event.name, null)
            AnalyticAdapter.logEvent(event)
        }

        fun setClickHealthyCategory(context: Context) {
            val event = ClickHealthyCategoryEvent()
            //GA4事件發送，事件從firebase設定顯示事件名稱發送
            FirebaseAnalytics.getInstance(context).logEvent(event.name, null)
            AnalyticAdapter.logEvent(event)
        }

        fun setClickPeopleCategory(context: Context) {
            val event = ClickPeopleCategoryEvent()
            //GA4事件發送，事件從firebase設定顯示事件名稱發送
            FirebaseAnalytics.getInstance(context).logEvent(event.name, null)
            AnalyticAdapter.logEvent(event)
        }

        /**
         * 事件發送 - 變更頭條文章
         * @param from 載入來源
         */
        fun setChangeTopArticle(context: Context, from: String) {
            val event = ChangeTopArticleEvent(from)
            // The bundle mirrors the value passed to ChangeTopArticleEvent, so Firebase gets it
            // under FROM_KEY.
            val bundle = Bundle()
            // 參數
            bundle.putString(FROM_KEY, from)
            //GA4事件發送，事件從firebase設定顯示事件名稱發送
            FirebaseAnalytics.getInstance(context)
                .logEvent(event.name, bundle)
            AnalyticAdapter.logEvent(event)
        }

        /**
         * 事件發送 - 點擊頭條文章
         * @param fromValue 載入來源
         * @param titleValue 文章標題
         */
        fun setViewTopArticle(context: Context, fromValue: String, titleValue: String) {
            // For example, fromValue "home" and titleValue "A" give a Firebase bundle of
            // {From=home, Title=A}, and ViewTopArticleEvent sets the same pair on the object sent
            // to AnalyticAdapter.
            val event = ViewTopArticleEvent(fromValue, titleValue)
            val bundle = Bundle()
            // 參數
            bundle.putString(FROM_KEY, fromValue)
            bundle.putString(TITLE_KEY, titleValue)
            //GA4事件發送，事件從firebase設定顯示事件名稱發送
            FirebaseAnalytics.getInstance(context)
                .logEvent(event.name, bundle)
            AnalyticAdapter.logEvent(event)
        }

        /**
         * 事件發送 - 點擊文章
         * @param fromValue 載入來源
         * @param titleValue 文章名字
         */
        fun setViewArticle(context: Context, fromValue: String, titleValue: String) {
            // Differs from setViewTopArticle only in the event class, so the two report under the
            // names ViewArticle and ViewTopArticle.
            val event = ViewArticleEvent(fromValue, titleValue)
            val bundle = Bundle()
            // 參數
            bundle.putString(FROM_KEY, fromValue)
            bundle.putString(TITLE_KEY, titleValue)
            //GA4事件發送，事件從firebase設定顯示事件名稱發送
            FirebaseAnalytics.getInstance(context)
                .logEvent(event.name, bundle)
            AnalyticAdapter.logEvent(event)
        }

        /**
         * 事件發送-分類全部事件停留時間
         */
        fun setLabelAllDurationTime(
            timeEvent: TimeEvent,
            activity: Activity,
            className: String
        ): TimeEvent {
            // This ends the outgoing category's timer, names the Firebase screen after it, then
            // starts the new category's timed event in AnalyticAdapter. Firebase logEvent is not
            // called here.
            AnalyticAdapter.logEndTimedEvent(timeEvent)
            FirebaseAnalytics.getInstance(activity)
                .setCurrentScreen(activity, timeEvent.name, className)
            // The caller must store this new, started event and pass it in on the next category
            // switch. The event passed in is already finished.
            return LabelAllDurationTimeEvent().also { AnalyticAdapter.logEvent(it) }
        }

        /**
         * 事件發送-分類金錢事件停留時間
         */
        fun setLabelMoneyDurationTime(
            timeEvent: TimeEvent,
            activity: Activity,
            className: String
        ): TimeEvent {
            // Same sequence as setLabelAllDurationTime, ending with a LabelMoneyDurationTimeEvent;
            // the Healthy and People variants below differ only in the class they start.
            AnalyticAdapter.logEndTimedEvent(timeEvent)
            FirebaseAnalytics.getInstance(activity)
                .setCurrentScreen(activity, timeEvent.name, className)
            return LabelMoneyDurationTimeEvent().also { AnalyticAdapter.logEvent(it) }
        }

        /**
         * 事件發送-分類健康事件停留時間
         */
        fun setHealthyDurationTime(
            timeEvent: TimeEvent,
            activity: Activity,
            className: String
        ): TimeEvent {
            AnalyticAdapter.logEndTimedEvent(timeEvent)
            FirebaseAnalytics.getInstance(activity)
                .setCurrentScreen(activity, timeEvent.name, className)
            return LabelHealthyDurationTimeEvent().also { AnalyticAdapter.logEvent(it) }
        }

        /**
         * 事件發送-分類人物事件停留時間
         */
        fun setLabelPeopleDurationTime(
            timeEvent: TimeEvent,
            activity: Activity,
            className: String
        ): TimeEvent {
            AnalyticAdapter.logEndTimedEvent(timeEvent)
            FirebaseAnalytics.getInstance(activity)
                .setCurrentScreen(activity, timeEvent.name, className)
            return LabelPeopleDurationTimeEvent().also { AnalyticAdapter.logEvent(it) }
        }

        /**
         * 事件發送 - 分享按鈕點擊事件
         */
        fun setClickShareArticleEvent(context: Context, titleString: String) {
            // The title is sent both in the Firebase bundle under TITLE_KEY and as the argument to
            // ClickShareArticleEvent.
            val event = ClickShareArticleEvent(titleString)
            val bundle = Bundle()
            bundle.putString(TITLE_KEY, titleString)
            FirebaseAnalytics.getInstance(context)
                .logEvent(event.name, bundle)
            AnalyticAdapter.logEvent(event)
        }

        /**
         * 事件發送 - 分享文章成功事件
         */
        fun setShareArticleSuccess(context: Context, shareToType: String, title: String) {
            // Firebase receives both TO_KEY and TITLE_KEY, while the event object is built from
            // shareToType alone, so AnalyticAdapter sees only the To parameter set in
            // ShareArticleSuccessEvent.
            val event = ShareArticleSuccessEvent(shareToType)
            val bundle = Bundle()
            bundle.putString(TO_KEY, shareToType)
            bundle.putString(TITLE_KEY, title)
            FirebaseAnalytics.getInstance(context)
                .logEvent(event.name, bundle)
            AnalyticAdapter.logEvent(event)
        }

        /**
         * 事件發送 - 變更文字大小
         */
        fun setChangeFontsize(context: Context, fontSizeValueString: String) {
            // The font size arrives as a string and is stored under CHANGE_FONT_SIZE_KEY, so
            // Firebase reports it under the key Setup.
            val event = ChangeFontSizeEvent(fontSizeValueString)
            val bundle = Bundle()
            bundle.putString(CHANGE_FONT_SIZE_KEY, fontSizeValueString)
            FirebaseAnalytics.getInstance(context)
                .logEvent(event.name, bundle)
            AnalyticAdapter.logEvent(event)
        }

        /**
         * 接收 activity 及 停留事件類別時間並發送事件
         */
        fun setPageDurationTimeEvent(activity: Activity, timeEvent: TimeEvent) {
            // The screen class comes from activity.localClassName rather than from a
            // caller-supplied name. AnalyticAdapter.logEvent then starts the timer, which
            // endTimeEvent later closes.
            FirebaseAnalytics.getInstance(activity)
                .setCurrentScreen(activity, timeEvent.name, activity.localClassName)
            FirebaseAnalytics.getInstance(activity).logEvent(timeEvent.name, null)
            AnalyticAdapter.logEvent(timeEvent)
        }

        /**
         * 結束事件
         * 必須將相同的時間事件傳入
         */
        fun endTimeEvent(event: TimeEvent) {
            // Identical to setEndEnterTimeEvent; both only forward the event to
            // AnalyticAdapter.logEndTimedEvent.
            AnalyticAdapter.logEndTimedEvent(event)
        }
    }
}
