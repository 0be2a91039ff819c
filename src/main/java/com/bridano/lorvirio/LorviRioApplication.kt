package com.bridano.lorvirio

import android.app.Application
import android.os.Build
import app.activity.ActivityLoggingCallback
import app.activity.AskForAppUpdateActivityCallback
import app.activity.BookReadingCallback
import app.activity.ConditionalActivityCallbacks
import app.activity.NotificationPermissionCallback
import app.activity.PushMessageDeepLinkCallback
import app.activity.ThemePromoCallback
import com.bridano.lorvirio.system.lifecycle.CreatingPlayerNotificationChannelLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.EmptyStoryIdFixLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.FetchPurchasesLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.FetchingMagicianCountLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.ForcingMagicianThemeRefreshLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.InsertingThemesLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.LoggingAppLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.LoggingCrashLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.RefreshingRemoteConfigLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.ResettingMagicianCountLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.SettingChristmasMusicLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.SettingUserPropertiesLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.StoringCrashlyticsCustomKeysLifecycleObserver
import com.bridano.lorvirio.system.lifecycle.TracingAppUsageLifecycleObserver
import com.facebook.e_2
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import di.appModule
import di.commonModule
import di.coreModule
import di.dataModule
import di.domainModule
import di.httpModule
import di.mainModule
import di.preferencesModule
import di.providersModule
import di.resourcesModule
import di.serviceModule
import di.workerModule
import extensions.addLifecycleObservers
import extensions.registerActivityCallbacks
import app.di.HttpModule
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import setup.AppSetup
import app.startup.AppInitializer

class LorviRioApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        p9.a_2.f(LineNumberLogTree())
        // Koin has to start before any get<...>() below, because the initializer, callbacks and
        // observers are all resolved from these modules.
        startKoin {
            androidLogger()
            androidContext(this@LorviRioApplication)
            modules(
                appModule + coreModule + commonModule + dataModule + providersModule + preferencesModule +
                    serviceModule + httpModule + mainModule + domainModule + workerModule + resourcesModule
            )
        }
        get<AppInitializer>().initialize(this)
        // Picasso accepts a singleton only once and throws if one is already set, so this has to
        // run before any code asks Picasso for its default instance.
        Picasso.setSingletonInstance(Picasso.Builder(applicationContext).downloader(OkHttp3Downloader(HttpModule.imageClient())).build())
        AppSetup.setUp(this)
        e_2.V(false)
        registerActivityCallbacks()
        // Callbacks and observers are registered last, after the container and setup calls above
        // have run.
        registerLifecycleObservers()
    }

    private fun registerActivityCallbacks() {
        // FetchPurchasesLifecycleObserver is passed here and to addLifecycleObservers as well, so
        // it gets both activity callbacks and lifecycle events. The notification permission
        // callback runs only on API levels below 33.
        registerActivityCallbacks(
            get<FetchPurchasesLifecycleObserver>(),
            ConditionalActivityCallbacks.of(
                get<NotificationPermissionCallback>(),
                shouldBeExecuted = Build.VERSION.SDK_INT < 33
            ),
            get<BookReadingCallback>(),
            get<ThemePromoCallback>(),
            get<ActivityLoggingCallback>(),
            get<PushMessageDeepLinkCallback>(),
            get<AskForAppUpdateActivityCallback>()
        )
    }

    private fun registerLifecycleObservers() {
        addLifecycleObservers(
            get<ForcingMagicianThemeRefreshLifecycleObserver>(),
            get<RefreshingRemoteConfigLifecycleObserver>(),
            get<FetchPurchasesLifecycleObserver>(),
            get<FetchingMagicianCountLifecycleObserver>(),
            get<ResettingMagicianCountLifecycleObserver>(),
            get<CreatingPlayerNotificationChannelLifecycleObserver>(),
            get<TracingAppUsageLifecycleObserver>(),
            get<SettingChristmasMusicLifecycleObserver>(),
            get<StoringCrashlyticsCustomKeysLifecycleObserver>(),
            get<InsertingThemesLifecycleObserver>(),
            get<LoggingAppLifecycleObserver>(),
            get<LoggingCrashLifecycleObserver>(),
            get<EmptyStoryIdFixLifecycleObserver>(),
            get<SettingUserPropertiesLifecycleObserver>()
        )
    }

    class LineNumberLogTree : p9.a_2.b_2() {
        override fun n(
            element: StackTraceElement
        ) = "${super.n(element)}:${element.lineNumber}"
    }
}
