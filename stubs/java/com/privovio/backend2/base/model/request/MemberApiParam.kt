// Stand-in for the maker's backend2 library (MemberApiParam): the member's identity for member-only backend calls.
package com.privovio.backend2.base.model.request

data class MemberApiParam(
    val appId: Int,
    val guid: String,
    val authToken: String
)
