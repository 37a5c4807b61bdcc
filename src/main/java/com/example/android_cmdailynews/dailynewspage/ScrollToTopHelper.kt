/*
 * Lets the pager adapter ask a page to scroll back to its top.
 */
package com.example.android_cmdailynews.dailynewspage

interface ScrollToTopHelper {
    fun scrollToTop()
}
