/*
 * Gson response model whose nullable isSuccess is read from the "IsSuccess" JSON key and which
 * extends CMoneyError.
 */
package com.privovio.backend2.common.service.api.updateisneedpush

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class UpdateIsNeedPushComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
