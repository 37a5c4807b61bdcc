// Stand-in for the maker's backend2 library (backendBaseModule): the HTTP client and Gson the services share.
package com.privovio.backend2.base.di

import com.example.android_cmdailynews.network.ServerSetting
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.dsl.module

val backendBaseModule = module {
    single { ServerSetting.apply(OkHttpClient.Builder()).build() }
    single { Gson() }
}
