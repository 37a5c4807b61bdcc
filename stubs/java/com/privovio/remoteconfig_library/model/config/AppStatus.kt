// Stand-in for the maker's remoteconfig_library (AppStatus): the app's status with its announcement.
package com.privovio.remoteconfig_library.model.config

sealed class AppStatus(private val announcement: String) {

    fun getAnnouncement(): String = announcement

    class CanUse(announcement: String) : AppStatus(announcement)
    class IsUnderReview(announcement: String) : AppStatus(announcement)
    class NeedUpdate(announcement: String) : AppStatus(announcement)
    class IsInMaintain(announcement: String) : AppStatus(announcement)
}
