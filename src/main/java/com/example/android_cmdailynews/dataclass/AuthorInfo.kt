/*
 * Pairs a view count with an author name.
 */
package com.example.android_cmdailynews.dataclass

data class AuthorInfo(val viewCount:Int, val authorName:String)
