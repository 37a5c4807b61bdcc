// Stand-in for Firebase Dynamic Links' built link (com.google.firebase.dynamiclinks.ShortDynamicLink); here the "short" link is the long form.
package com.google.firebase.dynamiclinks

import android.net.Uri

class ShortDynamicLink(val shortLink: Uri) {

    /** 預覽連結：連結加上 d=1 */
    val previewLink: Uri
        get() = shortLink.buildUpon().appendQueryParameter("d", "1").build()

    object Suffix {
        const val UNGUESSABLE = 1
        const val SHORT = 2
    }
}
