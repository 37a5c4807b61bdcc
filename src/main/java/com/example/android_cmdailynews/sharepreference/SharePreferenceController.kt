/*
 * Stores small app settings and profile fields as typed key/value pairs in one private
 * SharedPreferences file, and passes through login values read from
 * LoginLibrarySharedPreferenceManager. Each property getter reads the file on every access through
 * a getSharePreferencesValue overload chosen by the type of its default. Each setter writes
 * through the generic setSharePreferencesValue, which picks the put method from the runtime type.
 * The login-related values are read-only here, and callers reach the class only through
 * getInstance.
 */
package com.example.android_cmdailynews.sharepreference

import android.content.Context
import android.content.SharedPreferences

import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager

/**
 * The constructor is private, so getInstance in the companion is the only way to build one.
 */
class SharePreferenceController private constructor(context: Context) {

    private var context: Context

    /**
     * Looked up on each access rather than cached, so every getter and setter goes to the file
     * named by SHARED_PREFERENCES_KEY.
     */
    private val sharedPreferencesInstance: SharedPreferences
        get() = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)

    private val loginSharedPreferences: LoginLibrarySharedPreferenceManager
        get() = LoginLibrarySharedPreferenceManager.getInstance(context)

    /**
     * Reads VALUE_INIT_NO_AAID until an id is stored, which lets StartLogoPresenter tell an unset
     * id from a real one.
     */
    var androidAdvertisingId: String
        get() = getSharePreferencesValue(
            ANDROID_ADVERTISING_ID_KEY,
            VALUE_INIT_NO_AAID
        )
        set(androidAdvertisingId) {
            setSharePreferencesValue(ANDROID_ADVERTISING_ID_KEY, androidAdvertisingId)
        }

    /**
     * Both numeric values read 0 when the key has never been written.
     */
    var lastNoteId: Long
        get() = getSharePreferencesValue(LAST_NOTE_ID_KEY, 0L)
        set(lastNoteId) = setSharePreferencesValue(LAST_NOTE_ID_KEY, lastNoteId)

    var lastScrollY: Int
        get() = getSharePreferencesValue(LAST_SCROLL_Y_KEY, 0)
        set(lastScrollY) = setSharePreferencesValue(LAST_SCROLL_Y_KEY, lastScrollY)

    /**
     * Reads true until a caller stores false, so a fresh install reports first use.
     */
    var isFirstUse: Boolean
        get() = getSharePreferencesValue(FIRST_USE_KEY, true)
        set(firstUse) = setSharePreferencesValue(FIRST_USE_KEY, firstUse)

    /**
     * Kept as a string label that falls back to "MID" when unset.
     */
    var fontSize: String
        get() = getSharePreferencesValue(FONT_SIZE_KEY, "MID")
        set(fontSize) = setSharePreferencesValue(FONT_SIZE_KEY, fontSize)

    /**
     * This value and the next four come from the login library's own store, not from this file,
     * and have no setters here.
     */
    val userAccount: String
        get() = loginSharedPreferences.getUserAccount()

    val userPassword: String
        get() = loginSharedPreferences.getUserPassword()

    val authToken: String
        get() = loginSharedPreferences.getAuthToken()

    val memberGuid: String
        get() = loginSharedPreferences.getMemberGuid()

    val notificationToken: String
        get() = loginSharedPreferences.getNotificationToken()

    /**
     * The flag and the three profile strings below default to false or an empty string when unset.
     */
    var isFbLogin: Boolean
        get() = getSharePreferencesValue(IS_FB_LOGIN_KEY, false)
        set(fbLogIn) = setSharePreferencesValue(IS_FB_LOGIN_KEY, fbLogIn)

    var email: String
        get() = getSharePreferencesValue(EMAIL_KEY, "")
        set(email) = setSharePreferencesValue(EMAIL_KEY, email)

    var nickname: String
        get() = getSharePreferencesValue(NICKNAME_KEY, "")
        set(nickname) = setSharePreferencesValue(NICKNAME_KEY, nickname)

    var headerImagePath: String
        get() = getSharePreferencesValue(HEAD_IMAGE_PATH_KEY, "")
        set(headerImagePath) = setSharePreferencesValue(HEAD_IMAGE_PATH_KEY, headerImagePath)

    init {
        this.context = context
    }

    /**
     * Dispatches on runtime type: setSharePreferencesValue(LAST_NOTE_ID_KEY, 42L) matches Long and
     * calls putLong. A value of any other type matches no branch, and nothing is written. Each
     * call opens its own editor, and apply() updates memory at once and writes to disk in the
     * background, so a following get already sees the value.
     */
    private fun <Type> setSharePreferencesValue(key: String, param: Type) {
        if (param is Long) {
            sharedPreferencesInstance.edit().putLong(key, param).apply()
        } else if (param is Int) {
            sharedPreferencesInstance.edit().putInt(key, param).apply()
        } else if (param is String) {
            sharedPreferencesInstance.edit().putString(key, param).apply()
        } else if (param is Boolean) {
            sharedPreferencesInstance.edit().putBoolean(key, param).apply()
        }
    }

    /**
     * The elvis guards against a null from getString, so callers always get a non-null String.
     */
    private fun getSharePreferencesValue(key: String, defValue: String): String {
        return sharedPreferencesInstance.getString(key, defValue) ?: defValue
    }

    /**
     * As with the other typed getters, the key must have been written with the same type, or
     * SharedPreferences throws ClassCastException.
     */
    private fun getSharePreferencesValue(key: String, defValue: Long): Long {
        return sharedPreferencesInstance.getLong(key, defValue)
    }

    private fun getSharePreferencesValue(key: String, defValue: Int): Int {
        return sharedPreferencesInstance.getInt(key, defValue)
    }

    private fun getSharePreferencesValue(key: String, defValue: Boolean): Boolean {
        return sharedPreferencesInstance.getBoolean(key, defValue)
    }

    companion object {
        private const val SHARED_PREFERENCES_KEY = "shared_preferences"


        private const val ANDROID_ADVERTISING_ID_KEY = "android_advertising_id"
        private const val LAST_NOTE_ID_KEY = "last_note_id"
        private const val LAST_SCROLL_Y_KEY = "last_scroll_y"
        private const val FIRST_USE_KEY = "first_use"
        private const val FONT_SIZE_KEY = "font_size"
        private const val IS_FB_LOGIN_KEY = "is_fb_login"
        private const val EMAIL_KEY = "email"
        private const val NICKNAME_KEY = "nickname"
        private const val HEAD_IMAGE_PATH_KEY = "head_image_path"

        /**
         * Public so that StartLogoPresenter can compare the stored id against it.
         */
        const val VALUE_INIT_NO_AAID = "noaaid"

        private var instance: SharePreferenceController? = null

        /**
         * Returns the held instance if one is set; otherwise it constructs a controller around the
         * given context.
         */
        fun getInstance(context: Context): SharePreferenceController {
            return instance ?: SharePreferenceController(context)
        }
    }
}
