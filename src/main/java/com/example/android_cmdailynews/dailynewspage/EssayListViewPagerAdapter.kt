/*
 * Builds one EssayListFragment per category tab and keeps track of which fragments are currently
 * attached, so the page can reach them later. getItem and getCount read CustomConfig's
 * under-review flag, which shortens the pager and shifts its last position onto a later category.
 * instantiateItem and destroyItem fill and clear fragmentList. updateBanner and scrollToTop act on
 * the fragment in a slot only if that slot is filled and the fragment has the matching interface.
 */
package com.example.android_cmdailynews.dailynewspage

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.example.android_cmdailynews.dailynewspage.essaylistpage.EssayListFragment
import com.example.android_cmdailynews.dailynewspage.essaylistpage.EssayListView
import com.example.android_cmdailynews.dataclass.CategoryParameter
import com.example.android_cmdailynews.utils.CustomConfig

class EssayListViewPagerAdapter(fragmentManager: FragmentManager, private val categoryParameterList: List<CategoryParameter>) :
    FragmentStatePagerAdapter(fragmentManager) {
    /**
     * Indexed by pager position, not by category index; under review only slots 0 to 2 are ever
     * filled.
     */
    val fragmentList: Array<Fragment?> = arrayOfNulls(4)

    override fun getItem(position: Int): Fragment {
        // Under review the tab at index 2 is removed, so position 2 is the people category (index 3).
        val index = if (CustomConfig.instance.isUnderReview && position == 2) 3 else position
        // For example, under review position 2 reads categoryParameterList[3], otherwise the
        // position is used directly, so the list needs at least four entries.
        return EssayListFragment.newInstance(categoryParameterList[index])
    }

    override fun getCount(): Int {
        // One tab fewer while the app is under review
        return if (CustomConfig.instance.isUnderReview) 3 else 4
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The superclass may hand back a restored fragment instead of calling getItem, so
        // recording it here covers both new and restored pages.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentList[position] = fragment
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        // Clearing the slot makes updateBanner and scrollToTop skip pages whose fragment is gone.
        fragmentList[position] = null
    }

    fun updateBanner(position: Int) {
        val fragment = fragmentList[position]
        if (fragment is EssayListView) {
            fragment.resetBanner()
        }
    }

    fun scrollToTop(index: Int) {
        // The safe cast gives null for other fragment types or an empty slot, and null then fails
        // the interface check.
        val fragment = fragmentList[index] as? EssayListFragment
        if (fragment is ScrollToTopHelper) {
            fragment.scrollToTop()
        }
    }

    companion object {
        private const val TAG = "EssayListViewPagerAdapter"
    }
}
