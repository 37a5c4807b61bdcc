/*
 * Lazily created wrapper around Firebase Remote Config that sets a one-hour minimum fetch interval
 * and XML defaults, then reads the quote string and the category list as JSON.
 */
package com.example.android_cmdailynews.utils

import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.dataclass.CategoryParameter
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.reflect.TypeToken

class CustomRemoteConfig private constructor(){
    companion object{
        // Daily quote
        private const val KEY_DAILY_QUOTE = "dailyQuote"
        // Category Parameter List
        private const val KEY_CATEGORY_PARAMETER = "categoryParameter"

        val instance : CustomRemoteConfig by lazy { CustomRemoteConfig() }
    }

    private val remoteConfig = Firebase.remoteConfig

    init {
        val configSettings = remoteConfigSettings {
            // 3600 seconds means fetches closer than an hour apart are served from cache.
            minimumFetchIntervalInSeconds = 3600
        }
        // Both setters are asynchronous, and this class never calls fetch or activate, so reads
        // return defaults or whatever was last activated.
        remoteConfig.setConfigSettingsAsync(configSettings)

        // set in-app-default value
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    val dailyQuote : String get() {
        return remoteConfig.getString(KEY_DAILY_QUOTE)
    }
    val categoryParameterList : List<CategoryParameter> get() {

        // A TypeToken is needed because the generic List type is erased at runtime, so Gson could
        // not otherwise build CategoryParameter elements.
        val listType = object : TypeToken<List<CategoryParameter?>?>() {}.type

        return SingletonGSon.instance
            .fromJson(remoteConfig.getString(KEY_CATEGORY_PARAMETER), listType)
    }
}
