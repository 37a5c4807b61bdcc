package com.privovio.notify_library.callback

/**
 * A blank guid or auth token makes the service register this device as a guest.
 */
interface IGetUserData {
    // app id
    fun getAppId(): Int
    // auth token
    fun getAuthToken(): String
    // guid
    fun getGuid(): String
}
