// Stand-in for the maker's backend2 library (NotificationWeb): reports push-notification counts and tokens to the maker's backend over HTTP.
package com.privovio.backend2.notification.service

import com.google.gson.Gson
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.base.service.postJson
import okhttp3.OkHttpClient

/**
 * 推播紀錄服務，網址 https://api.dailynews.example (BACKEND_URL)，皆為 POST JSON (Content-Type: application/json)，
 * Platform 為平台代碼(Android 為 2)
 *
 * POST /notification/arrivecount  通知送達
 *   body {"AppId": 34, "Sn": 1, "Token": "推播token", "TargetType": 1, "CommonTargetType": 0,
 *         "Title": "...", "Content": "...", "Platform": 2}
 * POST /notification/clickcount   通知點擊，body 同上
 * POST /notification/guesttoken   訪客推播 token，body {"AppId": 34, "Token": "...", "Platform": 2}
 * POST /notification/membertoken  會員推播 token，標頭 Authorization: Bearer {authToken}，
 *   body {"AppId": 34, "Guid": "會員guid", "Token": "...", "Platform": 2}
 *
 * 回應 200 {"IsSuccess": true}；失敗為非 2xx，或 {"Error": {"Code": 400, "Message": "..."}}
 */
class NotificationWeb(private val client: OkHttpClient, private val gson: Gson) {

    suspend fun addArriveCount(
        appId: Int, sn: Int, token: String, targetType: Int, commonTargetType: Int,
        title: String, content: String, platform: Int
    ): Result<Unit> = post(
        "/notification/arrivecount",
        countBody(appId, sn, token, targetType, commonTargetType, title, content, platform)
    )

    suspend fun addClickCount(
        appId: Int, sn: Int, token: String, targetType: Int, commonTargetType: Int,
        title: String, content: String, platform: Int
    ): Result<Unit> = post(
        "/notification/clickcount",
        countBody(appId, sn, token, targetType, commonTargetType, title, content, platform)
    )

    suspend fun addGuestToken(appId: Int, token: String, platform: Int): Result<Unit> =
        post("/notification/guesttoken", mapOf("AppId" to appId, "Token" to token, "Platform" to platform))

    suspend fun addMemberToken(param: MemberApiParam, token: String, platform: Int): Result<Unit> =
        post(
            "/notification/membertoken",
            mapOf("AppId" to param.appId, "Guid" to param.guid, "Token" to token, "Platform" to platform),
            param.authToken
        )

    private fun countBody(
        appId: Int, sn: Int, token: String, targetType: Int, commonTargetType: Int,
        title: String, content: String, platform: Int
    ) = mapOf(
        "AppId" to appId, "Sn" to sn, "Token" to token, "TargetType" to targetType,
        "CommonTargetType" to commonTargetType, "Title" to title, "Content" to content,
        "Platform" to platform
    )

    private suspend fun post(path: String, body: Map<String, Any>, authToken: String? = null) =
        client.postJson(gson, path, body, CMoneyError::class.java, authToken).map { }
}
