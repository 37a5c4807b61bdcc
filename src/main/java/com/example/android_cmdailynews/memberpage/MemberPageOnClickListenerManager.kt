package com.example.android_cmdailynews.memberpage

import android.view.View

/**
 * Hands out the member page click actions. Each getter returns the same shared object on every
 * call, so no action keeps per-view state.
 */
class MemberPageOnClickListenerManager {
    //閱讀字體大小
    fun getArticleFontSize(): (View?) -> Unit = ArticleFontSizeClick
    //服務條款聲明
    fun getServiceArticle(): (View?) -> Unit = ServiceArticleClick
    //隱私條款細則
    fun getPrivacyArticle(): (View?) -> Unit = PrivacyArticleClick
    //著作權聲明
    fun getCopyrightArticle(): (View?) -> Unit = CopyrightArticleClick
    //評分支持
    fun getRateUs(): (View?) -> Unit = RateUsClick
    //聯絡我們
    fun getConnectUs(): (View?) -> Unit = ConnectUsClick
    //介紹好友使用
    fun getShareAppToFriend(): (View?) -> Unit = ShareAppToFriendClick
    //登出
    fun getLogout(): (View?) -> Unit = LogoutClick
}
