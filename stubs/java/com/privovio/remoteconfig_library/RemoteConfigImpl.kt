// Stand-in for the maker's remoteconfig_library (RemoteConfigImpl): turns the Firebase remote config values into the app status.
package com.privovio.remoteconfig_library

import android.content.Context
import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.privovio.remoteconfig_library.model.config.AppConfig
import com.privovio.remoteconfig_library.model.config.AppStatus
import com.privovio.remoteconfig_library.model.config.UpdateAppConfigResult
import kotlinx.coroutines.tasks.await

/**
 * 讀取的 remote config 鍵值：
 * appStatus ("canUse", "underReview", "needUpdate", "maintain")、
 * underReviewVersion (審核中的版本號)、minVersion (最低可用版本號)、announcement (公告)
 */
class RemoteConfigImpl(context: Context, private val remoteConfig: FirebaseRemoteConfig) {

    /**
     * 取得並啟用最新設定，再依版本號算出 app 狀態；取得失敗時沿用已啟用的值(或預設值)
     */
    suspend fun updateAppConfig(setting: RemoteConfigSettingImpl): Result<UpdateAppConfigResult> =
        runCatching {
            runCatching { remoteConfig.fetchAndActivate().await() }
                .onFailure { Log.w(TAG, "fetch failed, using activated values", it) }
            UpdateAppConfigResult(AppConfig(getAppStatus(setting.versionCode)))
        }

    private fun getAppStatus(versionCode: Int): AppStatus {
        val appStatus = remoteConfig.getString(KEY_APP_STATUS)
        val announcement = remoteConfig.getString(KEY_ANNOUNCEMENT)
        return when {
            appStatus == MAINTAIN -> AppStatus.IsInMaintain(announcement)
            versionCode < remoteConfig.getLong(KEY_MIN_VERSION) || appStatus == NEED_UPDATE ->
                AppStatus.NeedUpdate(announcement)
            versionCode.toLong() == remoteConfig.getLong(KEY_UNDER_REVIEW_VERSION) || appStatus == UNDER_REVIEW ->
                AppStatus.IsUnderReview(announcement)
            else -> AppStatus.CanUse(announcement)
        }
    }

    companion object {
        private const val TAG = "RemoteConfigImpl"
        private const val KEY_APP_STATUS = "appStatus"
        private const val KEY_UNDER_REVIEW_VERSION = "underReviewVersion"
        private const val KEY_MIN_VERSION = "minVersion"
        private const val KEY_ANNOUNCEMENT = "announcement"
        private const val UNDER_REVIEW = "underReview"
        private const val NEED_UPDATE = "needUpdate"
        private const val MAINTAIN = "maintain"
    }
}
