/*
 * Starts short share-link creation, passing the tapped view to a callback that opens the share
 * chooser.
 */
package com.example.android_cmdailynews.memberpage

import android.view.View

import com.example.android_cmdailynews.utils.DynamicLinkHelper

internal object ShareAppToFriendClick : (View?) -> Unit {
    override fun invoke(anchorView: View?) {
        DynamicLinkHelper.createShareAppDynamicLink(ShareAppToFriendCallback(anchorView))
    }
}
