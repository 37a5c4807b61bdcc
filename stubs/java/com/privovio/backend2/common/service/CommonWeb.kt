// Stand-in for the maker's backend2 library (CommonWeb): calls the maker's backend over HTTP.
package com.privovio.backend2.common.service

import com.google.gson.Gson
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.base.service.postJson
import com.privovio.backend2.common.service.api.getaccesstoken.GetAccessTokenComplete
import okhttp3.OkHttpClient

/**
 * 後端共用服務，網址 https://api.dailynews.example (BACKEND_URL)
 *
 * POST /common/accesstoken
 *   標頭 Authorization: Bearer {authToken}, Content-Type: application/json
 *   body {"AppId": 34, "Guid": "會員guid"}
 *   回應 200 {"AccessToken": "..."}
 *   失敗 非 2xx，或 {"Error": {"Code": 401, "Message": "..."}}
 */
class CommonWeb(private val client: OkHttpClient, private val gson: Gson) {

    /**
     * 取得網頁登入用的 access token
     */
    suspend fun getAccessToken(param: MemberApiParam): Result<GetAccessTokenComplete> =
        client.postJson(
            gson,
            "/common/accesstoken",
            mapOf("AppId" to param.appId, "Guid" to param.guid),
            GetAccessTokenComplete::class.java,
            param.authToken
        )
}
