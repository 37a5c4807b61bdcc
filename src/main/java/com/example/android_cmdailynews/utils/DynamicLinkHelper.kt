/*
 * Turns an incoming launch Intent, from a push notification or a Firebase Dynamic Link, into the
 * Intent for the screen to open. It also builds short share links for the app and for single
 * articles. startFromDynamicLink first resolves the pending link and then tries three paths in
 * order: a notification with targetType and a JSON parameter opens an article by noteId; otherwise
 * a resolved link goes to jumpFromContentActivityFromUrl; otherwise the common notification extras
 * are logged and passed to doByCommonTargetType. The chosen Intent is handed to the
 * IntentCallback, not started here, except on the announcement path, where the dialog starts the
 * home screen itself.
 */
package com.example.android_cmdailynews.utils

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.privovio.notify_library.variable.CommonNotification
import com.privovio.notify_library.worker.PushNotificationLogWorkerFactory
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.contentpage.ContentActivity
import com.example.android_cmdailynews.contentpage.articlepage.WebViewActivity
import com.example.android_cmdailynews.application.CustomApplication
import com.example.android_cmdailynews.dailynewspage.DailyNewsActivity
import com.example.android_cmdailynews.dataclass.EssayInfo
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.ktx.Firebase
import org.json.JSONObject

/**
 * Holds no instance state: every member lives in the companion object, so the helpers are called
 * on the class directly.
 */
class DynamicLinkHelper {
    companion object {
        /**
         * Extra and JSON keys read from notification Intents, plus the link domain and article
         * page that the share links are built on.
         */
        private const val WEB_URL = "webUrl"
        private const val TARGET_TYPE = "targetType"
        private const val COMMON_PARAMETER = "commonParameter"
        private const val COMMON_TARGET_TYPE = "commonTargetType"
        private const val ANNOUNCEMENT = "announcement"
        private const val DYNAMIC_LINKS_DOMAIN = "https://notes.dailynews.example"
        private const val ARTICLE_MAIN_PAGE_URL = "https://www.dailynews.example/notes/note-detail.aspx"
        private const val NID_KEY = "nid"
        private const val ANDROID_OPEN_APP_URL =
            "https://play.google.com/store/apps/details?id=com.example.dailynews"
        private const val IOS_OPEN_APP_URL =
            "https://apps.apple.com/tw/app/%E6%AF%8F%E6%97%A5%E9%A0%AD%E6%A2%9D-%E9%96%B1%E8%AE%80%E6%98%AF%E6%9C%80%E5%A5%BD%E7%9A%84%E6%8A%95%E8%B3%87/idYOUR_APP_STORE_ID"
        private const val IOS_BUNDLE_IDENTIFIER = "Example.DailyNews"
        /**
         * The common target types are compared as strings taken from the Intent extras, not as
         * numbers.
         */
        private const val COMMON_TARGET_4 = "4"
        private const val COMMON_TARGET_3 = "3"

        /**
         * 處理Notify被開啟行為
         * @param intent Intent
         */
        fun startFromDynamicLink(
            intent: Intent,
            activity: AppCompatActivity,
            intentCallback: IntentCallback
        ) {
            // The link resolves asynchronously, so the result reaches the caller only through
            // intentCallback, from one of the two listeners below.
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener { pendingDynamicLinkData ->
                    val targetType = intent.getStringExtra(TARGET_TYPE)
                    // The targetType extra is checked before the resolved link, so a notification
                    // that carries it opens its article even when a dynamic link was also found.
                    Logger.d("startFromDynamicLink", targetType ?: "null")
                    if (targetType != null) {
                        // If parameter is missing, this path ends without calling intentCallback
                        // at all.
                        val parameter = intent.getStringExtra("parameter")
                        if (parameter != null) {
                            // JSONObject and getLong throw JSONException on text that is not JSON
                            // or when noteId is absent or not a number.
                            JSONObject(parameter).apply {
                                intentCallback.doFromIntent(
                                    ContentActivity.jumpFromDynamicLink(
                                        activity,
                                        getLong("noteId")
                                    )
                                )
                            }
                        }
                    } else {
                        // Null when the Intent carried no dynamic link, which sends control to the
                        // common notification path below.
                        pendingDynamicLinkData?.let { dynamicLinkData ->
                            intentCallback.doFromIntent(
                                jumpFromContentActivityFromUrl(
                                    dynamicLinkData,
                                    activity
                                )
                            )
                        }
                            ?: run {
                                // May be null when the Intent is not a common notification;
                                // doByCommonTargetType then falls back to the home screen.
                                val commonTargetType = intent.getStringExtra(COMMON_TARGET_TYPE)

                                val appId = CustomConfig.instance.appId
                                // The click is queued for logging before the screen is chosen;
                                // commonTargetType "4" is logged as 4, while null or non-numeric
                                // text is logged as 0.
                                PushNotificationLogWorkerFactory.enqueueClickedCount(
                                    activity,
                                    CommonNotification(intent).sn,
                                    appId,
                                    0,
                                    commonTargetType?.toIntOrNull() ?: 0,
                                    "",
                                    ""
                                )
                                // When doByCommonTargetType returns null, the announcement dialog
                                // handles navigation, so the listener returns without calling
                                // intentCallback.
                                intentCallback.doFromIntent(
                                    doByCommonTargetType(
                                        commonTargetType,
                                        intent,
                                        activity
                                    ) ?: return@addOnSuccessListener
                                )
                            }
                    }
                }
                // A link that can't be read still leads on, to the home page.
                .addOnFailureListener {
                    // Any failure to read the link sends the user to the home screen.
                    intentCallback.doFromIntent(DailyNewsActivity.jumpToDailyNewsActivity(activity))
                }
        }

        private fun jumpFromContentActivityFromUrl(
            pendingDynamicLinkData: PendingDynamicLinkData,
            activity: AppCompatActivity
        ): Intent {
            // The raw link is logged before filtering, with "uri null" when there is none.
            Logger.d("testIntentUrl", pendingDynamicLinkData.link?.toString() ?: "uri null")
            // The link is dropped when it is empty or equals either store URL. The app share link
            // points at the Play store URL, so opening it lands on the home screen, not a web
            // view.
            val url = pendingDynamicLinkData.link?.run {
                if (this.toString().isNotEmpty() && this.toString() != ANDROID_OPEN_APP_URL && this.toString() != IOS_OPEN_APP_URL) {
                    this
                } else {
                    null
                }
            }
            // Example: a link to the article page with ?nid=123 opens ContentActivity with note
            // 123, and a non-numeric nid makes toLong throw NumberFormatException. A link with no
            // nid opens in WebViewActivity, and no usable link opens the home screen.
            return url?.let { uri ->
                uri.getQueryParameter(NID_KEY)?.let { nid ->
                    ContentActivity.jumpFromDynamicLink(activity, nid.toLong())
                } ?: WebViewActivity.jumpFromStartNotify(activity, pendingDynamicLinkData.link.toString())
            } ?: DailyNewsActivity.jumpToDailyNewsActivity(activity)
        }

        /**
         * Returns the Intent to open, or null when an announcement dialog was shown instead and
         * the caller must not navigate.
         */
        private fun doByCommonTargetType(
            commonTargetType: String?,
            intent: Intent,
            activity: AppCompatActivity
        ): Intent? {
            // Type "4" opens the webUrl from the JSON commonParameter; getString throws
            // JSONException if that key is missing. Without commonParameter it falls through to
            // the home screen.
            if (commonTargetType == COMMON_TARGET_4) {
                val commonParameter = intent.getStringExtra(COMMON_PARAMETER)
                commonParameter?.let {
                    return WebViewActivity.jumpFromStartNotify(
                        activity,
                        JSONObject(it).getString(WEB_URL)
                    )
                }
            }
            // Type "3" shows the announcement; without commonParameter it also ends on the home
            // screen.
            if (commonTargetType == COMMON_TARGET_3) {
                val commonParameter = intent.getStringExtra(COMMON_PARAMETER)
                commonParameter?.let {
                    showAnnouncementDialog(it, activity)
                    return null
                }
            }
            // Reached for null, unknown types and types whose parameter is missing.
            return DailyNewsActivity.jumpToDailyNewsActivity(activity)
        }

        private fun showAnnouncementDialog(
            commonParameter: String,
            activity: AppCompatActivity
        ) {
            // The announcement text is shown as the dialog title; getString throws JSONException
            // if the key is absent.
            val announcement = JSONObject(commonParameter).getString(ANNOUNCEMENT)
            // With setCancelable(false) only the button closes the dialog; pressing it starts the
            // home screen and finishes the current activity.
            AlertDialog.Builder(activity)
                .setPositiveButton(
                    "確定"
                ) { _, _ ->
                    activity.startActivity(DailyNewsActivity.jumpToDailyNewsActivity(activity))
                    activity.finish()
                }.setCancelable(false)
                .setTitle(announcement)
                .show()
        }

        /**
         * Create app dynamic link.
         * @param callback ShortDynamicLinkCallback callback for the short dynamic link.
         */
        fun createShareAppDynamicLink(callback: ShortDynamicLinkCallback) {
            // Builds the app share link, whose target is the Play store URL; this is why the
            // reading side treats that URL as "no article".
            Firebase.dynamicLinks.shortLinkAsync(
                ShortDynamicLink.Suffix.SHORT
            ) {
                link = Uri.parse(ANDROID_OPEN_APP_URL)
                domainUriPrefix = DYNAMIC_LINKS_DOMAIN
                // Open links with this app on Android
                androidParameters {
                }
                // Open links with this app on iOS
                iosParameters(IOS_BUNDLE_IDENTIFIER) {
                    appStoreId = "YOUR_APP_STORE_ID"
                }
                socialMetaTagParameters {
                    title =
                        CustomApplication.instance.getString(R.string.app_name)
                    // Points at the icon_512 drawable inside this package through an
                    // android.resource URI.
                    imageUrl =
                        Uri.parse("android.resource://${CustomApplication.instance.packageName}/drawable/icon_512")
                }
            }
                .addOnSuccessListener {
                    // The short link is delivered only through the callback, after the request
                    // completes.
                    callback.onSuccess(it.shortLink)
                }
                .addOnFailureListener {
                    callback.onFailure(it)
                }
        }

        /**
         * Create content dynamic link for [essayInfo].
         * @param callback ShortDynamicLinkCallback callback for the short dynamic link.
         */
        fun createShareContentDynamicLink(
            essayInfo: EssayInfo,
            callback: ShortDynamicLinkCallback
        ) {
            Firebase.dynamicLinks.shortLinkAsync(
                ShortDynamicLink.Suffix.SHORT
            ) {
                // Example: noteId 42 gives the article page URL with ?nid=42, which
                // jumpFromContentActivityFromUrl reads back to open note 42.
                link = Uri.parse("$ARTICLE_MAIN_PAGE_URL?nid=${essayInfo.noteId}")
                domainUriPrefix = DYNAMIC_LINKS_DOMAIN
                // Open links with this app on Android
                androidParameters {
                    minimumVersion = 17
                }
                // Open links with this app on iOS
                iosParameters(IOS_BUNDLE_IDENTIFIER) {
                    appStoreId = "YOUR_APP_STORE_ID"
                }
                socialMetaTagParameters {
                    title =
                        CustomApplication.instance.getString(R.string.shareContentSubTitle)
                    // The article title is shown as the link preview's description, under the
                    // shared subtitle string.
                    description = essayInfo.title
                    imageUrl =
                        Uri.parse(essayInfo.imageUrl)
                }
            }
                .addOnSuccessListener {
                    // Success and failure are both passed to the same callback, so the caller gets
                    // exactly one of onSuccess or onFailure.
                    callback.onSuccess(it.shortLink)
                }
                .addOnFailureListener {
                    callback.onFailure(it)
                }
        }
    }
}
