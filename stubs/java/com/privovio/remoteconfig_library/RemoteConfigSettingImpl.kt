// Stand-in for the maker's remoteconfig_library (RemoteConfigSettingImpl): the app version the status is worked out for.
package com.privovio.remoteconfig_library

class RemoteConfigSettingImpl(val versionCode: Int)
