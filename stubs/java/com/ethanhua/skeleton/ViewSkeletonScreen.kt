// Stand-in for the Skeleton library's view skeleton (com.ethanhua.skeleton.ViewSkeletonScreen): the layout is added on top of the bound view's children, which stay hidden until hide().
package com.ethanhua.skeleton

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

class ViewSkeletonScreen private constructor(
    private val view: ViewGroup,
    @LayoutRes private val layoutRes: Int
) : SkeletonScreen {

    private var skeletonView: View? = null
    private val hiddenChildren = mutableListOf<View>()

    /**
     * The Skeleton library swaps the bound view for the skeleton in its parent. This stub instead
     * adds the layout inside the bound view and hides its visible children.
     */
    override fun show() {
        if (skeletonView != null) return
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                child.visibility = View.INVISIBLE
                hiddenChildren.add(child)
            }
        }
        skeletonView = LayoutInflater.from(view.context).inflate(layoutRes, view, false).also {
            view.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun hide() {
        skeletonView?.let { view.removeView(it) }
        skeletonView = null
        hiddenChildren.forEach { it.visibility = View.VISIBLE }
        hiddenChildren.clear()
    }

    class Builder internal constructor(private val view: ViewGroup) {
        @LayoutRes
        private var layoutRes = 0

        fun load(@LayoutRes layoutRes: Int) = apply { this.layoutRes = layoutRes }

        /** 替身不畫閃光動畫 */
        @Suppress("UNUSED_PARAMETER")
        fun shimmer(shimmer: Boolean) = this

        fun show(): ViewSkeletonScreen = ViewSkeletonScreen(view, layoutRes).apply { show() }
    }
}
