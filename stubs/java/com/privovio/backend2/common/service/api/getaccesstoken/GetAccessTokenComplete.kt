// Stand-in for the maker's backend2 library (access-token reply): the token that signs a member into web pages.
package com.privovio.backend2.common.service.api.getaccesstoken

import com.google.gson.annotations.SerializedName
import com.privovio.backend2.base.model.response.error.CMoneyError

data class GetAccessTokenComplete(
    @SerializedName("AccessToken")
    val accessToken: String?
) : CMoneyError()
