// Stand-in for the maker's login library (OnLoginResultListener): the app's callbacks, handed to the login screen as a Parcelable extra.
package com.privovio.loginlibrary.module.callback

import android.os.Parcelable
import com.privovio.loginlibrary.module.variable.LoginResultInfo
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ErrorCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType

interface OnLoginResultListener : Parcelable {
    fun onLoginSuccessResult(resultInfo: LoginResultInfo)
    fun onLoginComplete(type: LoginType, isSuccess: Boolean, error: ErrorCode?, apiAction: ApiAction?)
    fun onFirstGoToBlankLoginPage()
    fun onNewGoToRegistryPage()
    fun onHomeGoToLogin()
    fun onHomeGoToRegistry()
    fun onGoToForgotPassword()
    fun onFirstUseApp()
}
