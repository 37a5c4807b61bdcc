/*
 * Rewrites request URLs onto a server named by the cmdailynews.server system property; apply adds
 * an OkHttp interceptor that passes each request's URL through redirect.
 */
package com.example.android_cmdailynews.network

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * 開發用設定：系統屬性 cmdailynews.server (例如 http://127.0.0.1:8080) 有值時，
 * 所有請求改送到該伺服器(保留路徑與參數)；未設定時不改變任何網址。
 */
object ServerSetting {
    const val PROPERTY = "cmdailynews.server"

    /**
     * This is read on every access, so setting or clearing the property also affects clients that
     * are already built.
     */
    val serverUrl: String?
        get() = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() }

    /** 將網址改指向設定的伺服器，未設定時原樣返回 */
    fun redirect(url: String): String {
        val server = serverUrl?.toHttpUrl() ?: return url
        // Only the scheme, host and port are swapped, so a path such as /a and a query such as b=1
        // stay as they were.
        return url.toHttpUrl().newBuilder()
            .scheme(server.scheme).host(server.host).port(server.port).build().toString()
    }

    fun apply(builder: OkHttpClient.Builder): OkHttpClient.Builder =
        builder.addInterceptor(Interceptor { chain ->
            val request = chain.request()
            chain.proceed(request.newBuilder().url(redirect(request.url.toString())).build())
        })
}
