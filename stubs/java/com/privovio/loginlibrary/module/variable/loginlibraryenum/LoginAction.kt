// Stand-in for the maker's login library (LoginAction): what the login screen is opened for.
package com.privovio.loginlibrary.module.variable.loginlibraryenum

enum class LoginAction {
    LOGIN,
    LOGOUT
}
