/*
 * Exposes each member-page row action as a property that returns its singleton click object, plus
 * an extension that wraps any such function in a View.OnClickListener; the file annotation names
 * the Java class that holds that extension.
 */
@file:JvmName("MemberPageOnClickListenerManagerKt")

package com.example.android_cmdailynews.memberpage

import android.view.View

class MemberPageOnClickListenerManager {
    //閱讀字體大小
    val articleFontSize : (View?) -> Unit get() = ArticleFontSizeClick
    //服務條款聲明
    val serviceArticle : (View?) -> Unit get() = ServiceArticleClick
    //隱私條款細則
    val privacyArticle : (View?) -> Unit get() = PrivacyArticleClick
    //著作權聲明
    val copyrightArticle : (View?) -> Unit get() = CopyrightArticleClick
    //評分支持
    val rateUs : (View?) -> Unit get() = RateUsClick
    //聯絡我們
    val connectUs : (View?) -> Unit get() = ConnectUsClick
    //介紹好友使用
    val shareAppToFriend : (View?) -> Unit get() = ShareAppToFriendClick
    //登出
    val logout : (View?) -> Unit get() = LogoutClick
}

/**
 * Each call makes a new listener that forwards the clicked view unchanged.
 */
fun ((View?) -> Unit).getOnClickListener(): View.OnClickListener = object : View.OnClickListener{
    override fun onClick(view: View?) {
        this@getOnClickListener.invoke(view)
    }
}
