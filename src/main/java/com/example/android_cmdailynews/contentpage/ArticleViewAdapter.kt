/*
 * Feeds a ViewPager2 with one ArticleFragment per note id, in list order. Each fragment it creates
 * is tracked by position through a weak reference. The scroll, font-size and essay lookups
 * therefore reach only fragments that are still alive, and they return null or do nothing
 * otherwise. noteIdList exposes the same mutable list as read-only.
 */
package com.example.android_cmdailynews.contentpage

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.example.android_cmdailynews.contentpage.articlepage.ArticleFragment
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController
import com.example.android_cmdailynews.dailynewspage.ScrollToTopHelper
import com.example.android_cmdailynews.dataclass.EssayInfo
import java.lang.ref.WeakReference

class ArticleViewAdapter(fragmentActivity: FragmentActivity, private val _noteIdList:MutableList<Long>):FragmentStateAdapter(fragmentActivity) {

    /**
     * Keeps insertion order; creating a position again replaces its reference but keeps its place.
     */
    private val fragmentMap = LinkedHashMap<Int,WeakReference<ArticleFragment>>()

    val noteIdList:List<Long> = _noteIdList

    override fun getItemCount(): Int {
        return _noteIdList.size
    }

    override fun createFragment(position: Int): Fragment {
        val noteId = _noteIdList[position]
        val articleFragment = ArticleFragment.newInstance(noteId)
        fragmentMap[position] = WeakReference(articleFragment)
        return articleFragment
    }

    fun scrollToTop(position: Int){
        fragmentMap[position]?.get()?.let { fragment ->
            when(fragment){
                is ScrollToTopHelper ->{
                    fragment.scrollToTop()
                }
            }
        }
    }

    fun getFontSizeControllerList():List<FontSizeController?>{
        // One entry per tracked position, null where the fragment is gone.
        return fragmentMap.values.map {
            it.get()?.fontSizeController
        }
    }

    fun getEssayInfo(position: Int):EssayInfo?{
        return fragmentMap[position]?.get()?.getEssayInfo()
    }

    fun addToNoteIdList(addNoteIdList:List<Long>){
        _noteIdList.addAll(addNoteIdList)
    }

}
