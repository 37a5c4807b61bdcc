// Stand-in for the Skeleton library's screen interface (com.ethanhua.skeleton.SkeletonScreen).
package com.ethanhua.skeleton

interface SkeletonScreen {
    fun show()
    fun hide()
}
