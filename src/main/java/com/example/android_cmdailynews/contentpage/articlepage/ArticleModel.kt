/*
 * Holds an article's content elements and image URLs as two mutable lists.
 */
package com.example.android_cmdailynews.contentpage.articlepage

import com.example.android_cmdailynews.contentpage.contentelement.BaseElement

data class ArticleModel(
    val baseElementList: MutableList<BaseElement>,
    val imageUrlList: MutableList<String>
)
