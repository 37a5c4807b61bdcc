// Stand-in for the maker's remoteconfig_library (update result): what updateAppConfig hands back.
package com.privovio.remoteconfig_library.model.config

class UpdateAppConfigResult(private val appConfig: AppConfig) {

    fun getAppConfig(): AppConfig = appConfig
}
