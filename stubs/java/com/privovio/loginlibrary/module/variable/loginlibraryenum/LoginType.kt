// Stand-in for the maker's login library (LoginType): how the member signed in.
package com.privovio.loginlibrary.module.variable.loginlibraryenum

enum class LoginType {
    FACEBOOK_REGISTER,
    FACEBOOK_LOGIN,
    AUTO_FACEBOOK,
    TO_REGISTER_CELLPHONE,
    CELLPHONE,
    AUTO_CELLPHONE,
    TO_REGISTER_EMAIL,
    EMAIL,
    AUTO_EMAIL
}
