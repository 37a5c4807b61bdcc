// Stand-in for the maker's backend2 library (call layer): posts JSON to the maker's backend and reads the reply.
package com.privovio.backend2.base.service

import com.google.gson.Gson
import com.privovio.backend2.base.model.response.error.CMoneyError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * 後端網址(開發時由 ServerSetting 改送到替身伺服器)
 */
internal const val BACKEND_URL = "https://api.dailynews.example"

private val JSON = "application/json; charset=utf-8".toMediaType()

/**
 * POST JSON 到後端；非 2xx 或回應內有 Error 時為失敗
 *
 * @param authToken 有值時加上 Authorization: Bearer 標頭
 */
internal suspend fun <T : CMoneyError> OkHttpClient.postJson(
    gson: Gson,
    path: String,
    body: Map<String, Any>,
    type: Class<T>,
    authToken: String? = null
): Result<T> = withContext(Dispatchers.IO) {
    runCatching {
        val request = Request.Builder()
            .url(BACKEND_URL + path)
            .post(gson.toJson(body).toRequestBody(JSON))
            .apply { if (authToken != null) header("Authorization", "Bearer $authToken") }
            .build()
        newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} $path: $text")
            val result = gson.fromJson(text, type) ?: throw IOException("empty reply from $path")
            result.error?.let { throw IOException("Error ${it.code} $path: ${it.message}") }
            result
        }
    }
}
