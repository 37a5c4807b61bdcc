// Stand-in for the maker's backend2 library (CMoneyError): the error part every backend response may carry.
package com.privovio.backend2.base.model.response.error

import com.google.gson.annotations.SerializedName

/**
 * 回應內有 Error 時表示失敗，Gson 在欄位不存在時留下 null
 */
open class CMoneyError {
    @SerializedName("Error")
    var error: Detail? = null

    data class Detail(
        @SerializedName("Code")
        val code: Int?,
        @SerializedName("Message")
        val message: String?
    )
}
