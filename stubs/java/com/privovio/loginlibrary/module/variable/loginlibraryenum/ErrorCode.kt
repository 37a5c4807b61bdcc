// Stand-in for the maker's login library (ErrorCode): login errors; the stand-in form reports none.
package com.privovio.loginlibrary.module.variable.loginlibraryenum

enum class ErrorCode
