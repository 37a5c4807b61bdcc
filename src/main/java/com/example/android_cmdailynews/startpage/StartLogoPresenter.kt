/*
 * Runs the splash-screen logic. It fetches app configuration through the remote-config library in
 * a coroutine, maps the returned AppStatus to exactly one StartLogoView callback, and registers
 * the advertising id with the backend. The view is held as nullable and every call goes through
 * ?., so results that arrive after cancel() do nothing. Network calls carry TAG so cancel() can
 * abort them.
 */
package com.example.android_cmdailynews.startpage

import android.content.Context

import com.privovio.remoteconfig_library.RemoteConfigImpl
import com.privovio.remoteconfig_library.RemoteConfigSettingImpl
import com.privovio.remoteconfig_library.model.config.AppConfig
import com.privovio.remoteconfig_library.model.config.AppStatus
import com.example.android_cmdailynews.basemvp.BasePresenter
import com.example.android_cmdailynews.network.NetworkController
import com.example.android_cmdailynews.network.responseobject.BaseResponseObject
import com.example.android_cmdailynews.network.responseobject.DeviceIdentificationResponseObject
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomRemoteConfig
import com.example.android_cmdailynews.utils.Logger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Call

class StartLogoPresenter(startLogoView: StartLogoView) : BasePresenter() {

    /**
     * Set to null by cancel(), which the activity calls from onDestroy.
     */
    private var startLogoView: StartLogoView? = startLogoView

    /**
     * A stored real id is sent straight to the server. When the stored value is "noaaid", or the
     * view is already gone, it takes the else branch and asks the view to generate an id.
     */
    fun genAdvertisingId() {
        val defaultAaId = startLogoView?.getAdvertisingIdFromSharedPreference()
        if (defaultAaId != null && defaultAaId != SharePreferenceController.VALUE_INIT_NO_AAID) {
            connectDeviceIdentification(defaultAaId)
        } else {
            startLogoView?.genAndroidAdvertisingIdByAdvertisingIdClient()
        }
    }

    /**
     * On failure it falls back to asking the view to generate a fresh id through the
     * advertising-id client.
     */
    private fun connectDeviceIdentification(defaultAaId: String) {
        val deviceIdentificationResponseObject = DeviceIdentificationResponseObject()
        NetworkController.instance.addDeviceIdentification(TAG, defaultAaId ,deviceIdentificationResponseObject,
            object : NetworkController.CustomCallback {
                override fun onFailure(call: Call, e: Exception) {
                    Logger.d(TAG, e.message ?: "")
                    startLogoView?.genAndroidAdvertisingIdByAdvertisingIdClient()
                }

                override fun onResponse(call: Call, baseResponseObject: BaseResponseObject) {

                }
            })
    }

    /**
     * scope comes from BasePresenter. Referencing CustomRemoteConfig.instance first makes sure its
     * defaults exist before the fetch.
     */
    fun getFirebaseConfig(context: Context) {
        // CustomRemoteConfig sets the in-app defaults that the app status falls back on.
        CustomRemoteConfig.instance
        val remoteConfigSettingImpl =
            RemoteConfigSettingImpl(21)
        val remoteConfigImpl =
            RemoteConfigImpl(
                context,
                FirebaseRemoteConfig.getInstance()
            )

        // A failure shows the no-network dialog, which closes the screen.
        // The status is handled on the main thread, since the view shows dialogs.
        scope.launch(Dispatchers.Main) {
            val updateAppConfigResult = remoteConfigImpl.updateAppConfig(remoteConfigSettingImpl)
            updateAppConfigResult.onSuccess { doByStatus(it.getAppConfig()) }
                .onFailure { startLogoView?.showNoNetworkDialog() }
        }
    }

    /**
     * Announcements are passed to the view as given. Any status not matched below is treated like
     * maintenance, which shows the closing dialog.
     */
    private fun doByStatus(config: AppConfig) {
        when (config.getAppStatus()) {
            is AppStatus.CanUse -> {
                startLogoView?.doOnAppCanUse(config.getAppStatus().getAnnouncement())
            }
            is AppStatus.IsUnderReview -> {
                startLogoView?.doOnUnderReview()
            }
            is AppStatus.NeedUpdate -> {
                startLogoView?.showNeedUpdateDialog(config.getAppStatus().getAnnouncement())
            }
            is AppStatus.IsInMaintain -> {
                startLogoView?.showMaintainDialog(config.getAppStatus().getAnnouncement())
            }
            else -> {
                startLogoView?.showMaintainDialog(config.getAppStatus().getAnnouncement())
            }
        }
    }

    /**
     * Clears the view first, so callbacks still in flight find null, then aborts the calls tagged
     * with TAG.
     */
    override fun cancel() {
        startLogoView = null
        NetworkController.instance.cancelCallByTag(TAG)
    }

    companion object {
        private const val TAG = "StartPresenter"
    }
}
