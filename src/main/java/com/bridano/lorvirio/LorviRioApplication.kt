/*
 * Starts the app: it plants a Timber tree, starts Koin with every app module, then runs the
 * startup work resolved from Koin. Koin must start before any `get` call, because the initializer,
 * activity callbacks and lifecycle observers all come from it. Picasso gets a process-wide
 * instance that downloads through the image OkHttp client. The Facebook SDK's automatic event
 * logging is turned off. Activity callbacks and lifecycle observers are registered last, after all
 * setup steps have run.
 */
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
import com.facebook.FacebookSdk
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import app.di2.appModule
import app.di2.commonModule
import app.di2.coreModule
import app.di2.dataModule
import app.di2.domainModule
import app.di.httpModule
import app.di2.mainModule
import app.di2.getPreferencesModule
import app.di2.getProvidersModule
import app.di2.getResourcesModule
import app.di2.getServiceModule
import app.di2.workerModule
import app.extensions.addLifecycleObservers
import app.extensions.registerActivityCallbacks
import app.di.HttpModule
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import setup.AppSetup
import timber.log.Timber
import app.startup.AppInitializer

class LorviRioApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Planted first, so every later setup step logs with tags that carry the line number.
        Timber.plant(LineNumberLogTree())
        // Every `get` below resolves from the modules declared here, so this block has to run
        // before any of them.
        startKoin {
            // At INFO, Koin 2.2.3 times the module loading with the kotlin.time API of its own
            // Kotlin version, which today's standard library no longer matches: log errors only.
            androidLogger(Level.ERROR)
            androidContext(this@LorviRioApplication)
            // The modules are joined with `+` into one list; the `get...Module()` functions build
            // their modules at this call.
            modules(
                appModule + coreModule + commonModule + dataModule + getProvidersModule() + getPreferencesModule() +
                    getServiceModule() + httpModule + mainModule + domainModule + workerModule + getResourcesModule()
            )
        }
        // Runs right after Koin starts, because the initializer is itself resolved from the Koin
        // graph.
        get<AppInitializer>().initialize(this)
        // Picasso throws if a singleton already exists, so this has to run before any code calls
        // `Picasso.get()`; image requests then go through the OkHttp client from
        // `HttpModule.imageClient()`.
        Picasso.setSingletonInstance(Picasso.Builder(applicationContext).downloader(OkHttp3Downloader(HttpModule.imageClient())).build())
        AppSetup.setUp(this)
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        // Called after all SDK and library setup, so callbacks for the first activity find those
        // services ready.
        registerActivityCallbacks()
        registerLifecycleObservers()
    }

    private fun registerActivityCallbacks() {
        // FetchPurchasesLifecycleObserver is passed here and to addLifecycleObservers as well, so
        // it gets both activity callbacks and lifecycle events. The notification permission
        // callback runs only on API level 33 and above, where the permission exists.
        registerActivityCallbacks(
            get<FetchPurchasesLifecycleObserver>(),
            ConditionalActivityCallbacks.of(
                get<NotificationPermissionCallback>(),
                shouldBeExecuted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ),
            get<BookReadingCallback>(),
            get<ThemePromoCallback>(),
            get<ActivityLoggingCallback>(),
            get<PushMessageDeepLinkCallback>(),
            get<AskForAppUpdateActivityCallback>()
        )
    }

    /**
     * The observers are resolved from Koin and handed to `addLifecycleObservers` in the order
     * listed here.
     */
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

    class LineNumberLogTree : Timber.DebugTree() {
        override fun createStackElementTag(
            element: StackTraceElement
        ) = "${super.createStackElementTag(element)}:${element.lineNumber}"
    }
}
