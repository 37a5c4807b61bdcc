// Stand-in for the maker's login library (Koin modules): only the preferences manager is used by the app; the others are empty.
package com.privovio.loginlibrary.di

import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val loginSharedPreferencesModule = module {
    factory { LoginLibrarySharedPreferenceManager.getInstance(androidContext()) }
}

val loginServiceModule = module { }

val memberProfileCacheModule = module { }

val visitBindRepositoryModule = module { }

val visitBindViewModelModule = module { }
