// Stand-in for the maker's login library (LoginResultInfo): what a successful login hands to the result listener.
package com.privovio.loginlibrary.module.variable

import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType

data class LoginResultInfo(
    val loginType: LoginType,
    // 登入帳號(信箱或手機號碼)
    val account: String,
    val memberProfileData: MemberProfileData
)

data class MemberProfileData(
    val nickName: String,
    val fbEmail: String?,
    val headImagePath: String
)
