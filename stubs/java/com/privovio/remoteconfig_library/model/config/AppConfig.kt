// Stand-in for the maker's remoteconfig_library (AppConfig): the config worked out from the remote config values.
package com.privovio.remoteconfig_library.model.config

class AppConfig(private val appStatus: AppStatus) {

    fun getAppStatus(): AppStatus = appStatus
}
