/*
 * Receives output from ArticlePresenter. After hideSkeleton it gets the title and author, then
 * each element in order through setFirstImage, addImageView or addView, and finally a single
 * putViewToLayout call. A failed request triggers showConnectFailureToast.
 */
package com.example.android_cmdailynews.contentpage.articlepage

import com.example.android_cmdailynews.basemvp.BaseView
import com.example.android_cmdailynews.contentpage.contentelement.BaseElement
import com.example.android_cmdailynews.contentpage.contentelement.ImageElement
import com.example.android_cmdailynews.dailynewspage.ScrollToTopHelper
import com.example.android_cmdailynews.dataclass.AuthorInfo
import com.example.android_cmdailynews.dataclass.EssayInfo

/**
 *  [ArticleView] .interface for [ArticlePresenter]
 *
 */

interface ArticleView : BaseView , ScrollToTopHelper {

    fun setTitle(title : String)

    fun setAuthorInfo(authorInfo : AuthorInfo)

    fun addView(element: BaseElement)

    fun putViewToLayout()

    fun addImageView(imageElement: ImageElement)

    fun setFirstImage(element: ImageElement)

    fun getEssayInfo() :EssayInfo?

    fun showConnectFailureToast()

    fun hideSkeleton()
}
