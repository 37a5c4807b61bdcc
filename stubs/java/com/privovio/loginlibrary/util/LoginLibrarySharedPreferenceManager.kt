// Stand-in for the maker's login library (LoginLibrarySharedPreferenceManager): the member's login data in SharedPreferences.
package com.privovio.loginlibrary.util

import android.content.Context

class LoginLibrarySharedPreferenceManager private constructor(context: Context) {

    private val preferences =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    // 屬性與 getXxx() 兩種寫法都有呼叫者
    val memberGuid: String
        @JvmName("memberGuid") get() = getMemberGuid()
    val authToken: String
        @JvmName("authToken") get() = getAuthToken()

    fun getMemberGuid(): String = get(KEY_GUID)
    fun getAuthToken(): String = get(KEY_AUTH_TOKEN)
    fun getUserAccount(): String = get(KEY_ACCOUNT)
    fun getUserPassword(): String = get(KEY_PASSWORD)
    fun getNotificationToken(): String = get(KEY_NOTIFICATION_TOKEN)

    /**
     * 登入成功時儲存
     */
    internal fun saveLogin(guid: String, authToken: String, account: String, password: String) {
        preferences.edit().putString(KEY_GUID, guid).putString(KEY_AUTH_TOKEN, authToken)
            .putString(KEY_ACCOUNT, account).putString(KEY_PASSWORD, password).apply()
    }

    /**
     * 登出時清除 guid 與 token
     */
    internal fun clearLogin() {
        preferences.edit().remove(KEY_GUID).remove(KEY_AUTH_TOKEN).apply()
    }

    private fun get(key: String): String = preferences.getString(key, "") ?: ""

    companion object {
        private const val FILE_NAME = "login_library"
        private const val KEY_GUID = "member_guid"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_ACCOUNT = "user_account"
        private const val KEY_PASSWORD = "user_password"
        private const val KEY_NOTIFICATION_TOKEN = "notification_token"

        /**
         * 不快取實例，每次都讀取 context 的 SharedPreferences
         */
        fun getInstance(context: Context) = LoginLibrarySharedPreferenceManager(context)
    }
}
