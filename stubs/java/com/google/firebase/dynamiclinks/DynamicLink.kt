// Stand-in for Firebase Dynamic Links' link builder (com.google.firebase.dynamiclinks.DynamicLink): builds the long-form link locally.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.Firebase

class DynamicLink private constructor(val uri: Uri) {

    class Builder {
        var link: Uri? = null
        var domainUriPrefix: String? = null
        private var androidParams: AndroidParameters? = null
        private var iosParams: IosParameters? = null
        private var socialParams: SocialMetaTagParameters? = null

        fun setAndroidParameters(parameters: AndroidParameters) = apply { androidParams = parameters }

        fun setIosParameters(parameters: IosParameters) = apply { iosParams = parameters }

        fun setSocialMetaTagParameters(parameters: SocialMetaTagParameters) =
            apply { socialParams = parameters }

        /** <domainUriPrefix>/?link=..&apn=..&amv=..&ibi=..&isi=..&st=..&sd=..&si=.. */
        fun buildDynamicLink(): DynamicLink {
            val prefix = checkNotNull(domainUriPrefix) { "domainUriPrefix is not set" }
            val builder = Uri.parse(prefix.trimEnd('/') + "/").buildUpon()
                .appendQueryParameter("link", checkNotNull(link) { "link is not set" }.toString())
            androidParams?.let {
                builder.appendQueryParameter("apn", it.packageName)
                if (it.minimumVersion > 0) builder.appendQueryParameter("amv", it.minimumVersion.toString())
            }
            iosParams?.let {
                builder.appendQueryParameter("ibi", it.bundleId)
                it.appStoreId?.let { id -> builder.appendQueryParameter("isi", id) }
            }
            socialParams?.let {
                it.title?.let { title -> builder.appendQueryParameter("st", title) }
                it.description?.let { description -> builder.appendQueryParameter("sd", description) }
                it.imageUrl?.let { imageUrl -> builder.appendQueryParameter("si", imageUrl.toString()) }
            }
            return DynamicLink(builder.build())
        }

        /** 不經伺服器縮短：回傳長連結本身；缺 link 或 domainUriPrefix 時失敗 */
        fun buildShortDynamicLink(suffix: Int): Task<ShortDynamicLink> =
            try {
                // The suffix is ignored here. The real call asks the Dynamic Links service for a
                // short link, with UNGUESSABLE or SHORT setting its path length, and can fail on
                // the network.
                Tasks.forResult(ShortDynamicLink(buildDynamicLink().uri))
            } catch (e: IllegalStateException) {
                Tasks.forException(e)
            }
    }

    class AndroidParameters private constructor(val packageName: String, val minimumVersion: Int) {
        /** 未指定套件名稱時使用本 app 的 */
        class Builder(private val packageName: String = Firebase.applicationContext.packageName) {
            var minimumVersion = 0

            fun build() = AndroidParameters(packageName, minimumVersion)
        }
    }

    class IosParameters private constructor(val bundleId: String, val appStoreId: String?) {
        class Builder(private val bundleId: String) {
            var appStoreId: String? = null

            fun build() = IosParameters(bundleId, appStoreId)
        }
    }

    class SocialMetaTagParameters private constructor(
        val title: String?,
        val description: String?,
        val imageUrl: Uri?
    ) {
        class Builder {
            var title: String? = null
            var description: String? = null
            var imageUrl: Uri? = null

            fun build() = SocialMetaTagParameters(title, description, imageUrl)
        }
    }
}
