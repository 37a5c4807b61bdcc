// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks.FirebaseDynamicLinks): reads a long-form dynamic link back from an intent's data.
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {

    /** intent.data 帶有 link 參數時，其值即為深層連結；否則結果為 null */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val link = intent.data?.getQueryParameter("link")
        return Tasks.forResult(link?.let { PendingDynamicLinkData(Uri.parse(it)) })
    }

    companion object {
        private val sharedInstance = FirebaseDynamicLinks()

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = sharedInstance
    }
}
