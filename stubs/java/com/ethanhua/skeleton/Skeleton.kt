// Stand-in for the Skeleton library's entry (com.ethanhua.skeleton.Skeleton, not served): binds a loading layout over a view.
package com.ethanhua.skeleton

import android.view.ViewGroup

object Skeleton {

    /** 綁定的 view 須為 ViewGroup (呼叫端綁定的都是 FrameLayout) */
    @JvmStatic
    fun bind(view: ViewGroup): ViewSkeletonScreen.Builder = ViewSkeletonScreen.Builder(view)
}
