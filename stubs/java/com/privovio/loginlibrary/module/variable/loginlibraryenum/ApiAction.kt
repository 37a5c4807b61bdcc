// Stand-in for the maker's login library (ApiAction): the login API step that ended; the stand-in form reports none.
package com.privovio.loginlibrary.module.variable.loginlibraryenum

enum class ApiAction
