/*
 * Sets up the whole process once at start. Tink is registered first, then Koin starts with the
 * app's own modules, the library modules and an inline factory for MemberApiParam. After that the
 * singleton is published, and logging, Firebase Analytics, the saved font size, the analytics
 * adapter and Glide's network loader are set up in that order. Everything after the Koin block can
 * rely on the dependency graph already being in place.
 */
package com.example.android_cmdailynews.application

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.privovio.android_analytics.AnalyticAdapter
import com.privovio.android_analytics.FlurryInitParam
import com.privovio.backend2.base.di.backendBaseModule
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.crypto.di.CryptoHelper
import com.privovio.loginlibrary.di.memberProfileCacheModule
import com.privovio.loginlibrary.di.loginServiceModule
import com.privovio.loginlibrary.di.loginSharedPreferencesModule
import com.privovio.loginlibrary.di.visitBindRepositoryModule
import com.privovio.loginlibrary.di.visitBindViewModelModule
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController
import com.example.android_cmdailynews.di.viewModule
import com.example.android_cmdailynews.network.ServerSetting
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.Logger
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.dsl.module
import okhttp3.OkHttpClient
import java.io.InputStream
import com.privovio.backend2.cellphone.di.cellphoneServiceModule
import com.privovio.backend2.common.di.commonServiceModule
import com.privovio.backend2.notification.di.notificationServiceModule
import com.privovio.backend2.billing.di.billingServiceModule

/**
 * Also gives WorkManager its configuration, so WorkManager initialises itself on first use (the
 * manifest has no startup initializer for it).
 */
class CustomApplication : Application(), Configuration.Provider {

    /**
     * Assigned in onCreate. Because it is lateinit, reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object {
        /**
         * Set only after Koin has started. Any access before onCreate reaches that point throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: CustomApplication
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before startKoin, so crypto registration is done before any component in the graph
        // can be resolved.
        CryptoHelper.registerTink()
        startKoin {
            androidContext(this@CustomApplication)
            androidLogger()

            loadKoinModules(listOf(
                viewModule,
                loginServiceModule,
                memberProfileCacheModule,
                loginSharedPreferencesModule,
                visitBindRepositoryModule,
                visitBindViewModelModule,
                backendBaseModule,
                cellphoneServiceModule,
                commonServiceModule,
                notificationServiceModule,
                billingServiceModule,
                module {
                    // A factory rather than a single, so every resolution builds a new
                    // MemberApiParam and reads guid and authToken at that moment. A login or
                    // logout after startup is picked up by the next resolution without restarting
                    // Koin.
                    factory<MemberApiParam> {
                        val preferenceManager = get<LoginLibrarySharedPreferenceManager>()
                        MemberApiParam(
                            appId = CustomConfig.instance.appId,
                            guid = preferenceManager.memberGuid,
                            authToken = preferenceManager.authToken
                        )
                    }
                }
            ))
        }

        instance = this
        Logger.initLogger()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this@CustomApplication)
        // Reads the saved preference and writes it into CustomConfig.instance, so screens built
        // later see the chosen size from the start.
        initSelectedFontSize()
        AnalyticAdapter.init(this@CustomApplication, FlurryInitParam(), false)
        // Pictures are fetched like the app's other requests, so the server setting reaches them too.
        Glide.get(this).registry.replace(GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(ServerSetting.apply(OkHttpClient.Builder()).build()))
    }

    /**
     * Plain defaults with no custom WorkerFactory, so WorkManager creates each worker by
     * reflection through its (Context, WorkerParameters) constructor.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * Maps the stored string onto FontSizeController.FontSize by exact constant name. A value that
     * matches no constant makes valueOf throw IllegalArgumentException, which would stop app
     * start.
     */
    private fun initSelectedFontSize() {
        val selectedFontSize = SharePreferenceController.getInstance(this@CustomApplication).fontSize
        val fontSize = FontSizeController.FontSize.valueOf(selectedFontSize)
        CustomConfig.instance.currentFontSize = fontSize
    }
}
