/*
 * Registers the app's core Koin definitions: system services and resources taken from the Context,
 * the "global" SharedPreferences and the settings chain over it, analytics, remote config, the
 * logger stack, activity callbacks and app lifecycle observers. Most entries are factories, so
 * each get() builds a new object and resolves its dependencies again; only SettingsRepository,
 * SubscriptionRepository, AskForAppUpdateActivityCallback and TracingAppUsageLifecycleObserver are
 * singles, made once per container on first lookup. No lambda runs when the module value is built,
 * so a dependency that cannot be resolved shows up only when a type needing it is first requested.
 */
package app.di2

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Resources
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.auth.MessageTokenStore
import app.subscription.InMemorySubscriptionRepository
import app.subscription.SubscriptionRepository
import notifier.BroadcastChangeNotifier
import notifier.ChangeNotifier
import flags.FeatureFlags
import app.auth.SharedPreferencesTokenStore
import settings2.BroadcastingRepository
import settings2.CacheClearingRepository
import settings2.LastUpdateDateRepository
import settings2.PreferencesRepository
import settings2.SettingsRepository
import app.activity.AskForAppUpdateActivityCallback
import app.activity.ActivityLoggingCallback
import app.activity.BookReadingCallback
import app.activity.NotificationPermissionCallback
import app.activity.PushMessageDeepLinkCallback
import app.activity.ThemePromoCallback
import app.analytics.Analytics
import app.analytics.ExtrasAnalytics
import app.analytics.LoggingAnalytics.Companion.enableLog
import app.di.AnalyticsModule
import app.di.DateFormats
import app.di.GsonFactory
import app.mapper.IntentToPushMessageMapper
import app.mapper.OffersMapper
import app.mapper.StackTraceMapper
import app.startup.AppInitializer
import app.startup.CompositeAppInitializer
import app.support.mail.ChooserMailer
import app.support.mail.Mailer
import app.support.mail.TechnicalDetailsMailer
import ui.snackbar.CustomSnackbar
import com.bridano.lorvirio.analytics.firebase.FirebaseAnalyticsTracker
import com.bridano.lorvirio.analytics.firebase.FirebaseRemoteConfigWrapper
import com.bridano.lorvirio.providers.AndroidIdProvider
import com.bridano.lorvirio.providers.LanguageProvider
import com.bridano.lorvirio.providers.PackageNameProvider
import com.bridano.lorvirio.providers.RemoteConfigProvider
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
import com.bridano.lorvirio.system.preferences.PreferencesJsonExporter
import com.bridano.lorvirio.usecases.CheckAppUpdate
import com.bridano.lorvirio.usecases.GetMagicianCount
import com.bridano.lorvirio.usecases.InsertDefaultMagicianThemesIfNeeded
import com.bridano.lorvirio.usecases.ValidatePromoCode
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dispatchers.AppDispatchers
import config.RemoteConfig
import device.DeviceInfo
import device.DeviceStatus
import storage.StorageHelper
import logging.CompositeLogger
import logging.CrashlyticsLogger
import logging.ExceptionFilteringLogger
import logging.Logger
import logging.LogcatLogger
import org.koin.dsl.module
import app.date.DateParser
import time.Chronometer
import time.SystemChronometer
import christmas.ChristmasModePredicateImpl
import realm.RealmInitializer
import app.usage.AppUsageCounter
import notifications.DefaultNotificationHelper
import notifications.NotificationHelper
import com.bridano.lorvirio.usecases.ResetMagicianCount
import permissions.DefaultPermissionDecider
import permissions.PermissionDecider
import java.util.Locale
import java.util.concurrent.TimeUnit

val coreModule = module {

    // A new composite is built on each lookup, and RealmInitializer is its only initializer.
    factory<AppInitializer> { CompositeAppInitializer(
        RealmInitializer
    )}

    factory<Resources> { get<Context>().resources }
    factory<AssetManager> { get<Context>().assets }
    factory<PackageManager> { get<Context>().packageManager }
    factory<ContentResolver> { get<Context>().contentResolver }
    // Android keeps one SharedPreferences object per file name in a process, so every lookup here
    // reaches the same "global" store even though the factory runs each time.
    factory<SharedPreferences> { get<Context>().getSharedPreferences("global", Context.MODE_PRIVATE) }
    factory<Chronometer> { SystemChronometer() }
    // The settings over the "global" store: premium changes are broadcast and clear the caches,
    // and the catalogue's last sync date is kept under "books".
    single<SettingsRepository> {
        // The decorators nest from the inside out: PreferencesRepository, then
        // LastUpdateDateRepository keyed "books", then CacheClearingRepository, then
        // BroadcastingRepository. Calls enter at the broadcasting layer and pass inward.
        BroadcastingRepository(get(), CacheClearingRepository(LastUpdateDateRepository(PreferencesRepository(get()), get(), "books")))
    }
    // Each lookup gives a fresh PreferencesRepository over the same preferences, and calls made on
    // it do not pass through the wrappers of the SettingsRepository chain.
    factory { PreferencesRepository(get()) }
    factory { DateParser() }
    factory<MessageTokenStore> { SharedPreferencesTokenStore(get()) }
    factory<ChangeNotifier> { BroadcastChangeNotifier(get()) }
    factory { FeatureFlags(get()) }
    // One store of the offers fetched from the store, for the whole process.
    single<SubscriptionRepository> { InMemorySubscriptionRepository() }
    factory<PermissionDecider> { DefaultPermissionDecider(get(), get()) }
    factory { get<Context>().getSystemService(ActivityManager::class.java) }
    factory { get<Context>().getSystemService(ConnectivityManager::class.java) }
    factory { get<Context>().getSystemService(BluetoothManager::class.java) }
    factory { get<Context>().getSystemService(KeyguardManager::class.java) }
    factory { get<Context>().getSystemService(WifiManager::class.java) }
    factory<PreferencesJsonExporter> { PreferencesJsonExporter(get()) }
    // Each lookup calls edit() again and gets a separate editor, so edits count only once apply or
    // commit is called on that same editor.
    factory<SharedPreferences.Editor> { get<SharedPreferences>().edit() }
    factory<StorageHelper> { StorageHelper.create(get<Context>()) }
    // The cast throws if getSystemService returns null, instead of handing null to the caller.
    factory<LocationManager> { get<Context>().getSystemService(LocationManager::class.java) as LocationManager }

    // getInstance() returns the shared Crashlytics object of the default Firebase app, so this
    // factory hands out the same instance each time.
    factory<FirebaseCrashlytics> { FirebaseCrashlytics.getInstance() }
    // Events go through ExtrasAnalytics wrapped around the Firebase tracker, with enableLog(false)
    // applied to the wrapper before it is returned.
    factory<Analytics> { ExtrasAnalytics(FirebaseAnalyticsTracker(get())).enableLog(false) }
    // A new date-aware Gson is created on every resolution of the wrapper.
    factory<FirebaseRemoteConfigWrapper> { FirebaseRemoteConfigWrapper(get(), get<DateParser>(), GsonFactory.createDateGson(), get<RemoteConfigProvider>()) }
    // RemoteConfig is served by building a new FirebaseRemoteConfigWrapper, so two lookups never
    // share one wrapper.
    factory<RemoteConfig> { get<FirebaseRemoteConfigWrapper>() }
    // The formatter is requested with Locale.ROOT, so the pattern is built without the device's
    // locale.
    factory<CrashlyticsLogger> { CrashlyticsLogger(get(), get(), get(), DateFormats.formatterFor("dd-MM-yyyy HH:mm", Locale.ROOT), get<LanguageProvider>(), get<AndroidIdProvider>())}
    factory<ExceptionFilteringLogger> { ExceptionFilteringLogger(get<CrashlyticsLogger>()) }
    // Logger combines Crashlytics, reached through ExceptionFilteringLogger, with LogcatLogger.
    // Each lookup builds the whole chain again.
    factory<Logger> { CompositeLogger(get<ExceptionFilteringLogger>(), LogcatLogger()) }

    // Three durations are 4 seconds (4 × 1000 = 4000 ms) and the last is 1 second (1000 ms), in
    // the order of the constructor's parameters.
    factory<CustomSnackbar.DurationsInMillis> { CustomSnackbar.DurationsInMillis(
        TimeUnit.SECONDS.toMillis(4L),
        TimeUnit.SECONDS.toMillis(4L),
        TimeUnit.SECONDS.toMillis(4L),
        TimeUnit.SECONDS.toMillis(1L)
    ) }
    // As with LocationManager, a null service makes the cast throw.
    factory<NotificationManager> { get<Context>().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }
    factory<NotificationHelper> { DefaultNotificationHelper(get(), get()) }
    factory<DeviceInfo> { DeviceInfo(get(), get(), get(), get(), get(), get(), get()) }
    // DeviceStatus resolves to a freshly built DeviceInfo, which needs seven dependencies of its
    // own.
    factory<DeviceStatus> { get<DeviceInfo>() }
    // The with block puts TechnicalDetailsMailer in scope as the implicit receiver while create()
    // is called on a new ChooserMailer.
    factory<Mailer> { with(TechnicalDetailsMailer) { ChooserMailer().create() } }

    factory<NotificationPermissionCallback> { NotificationPermissionCallback(get(), get(), get()) }
    factory<BookReadingCallback> { BookReadingCallback(get(), get(), get()) }
    // The Christmas predicate is requested by its concrete class, so it must be registered under
    // ChristmasModePredicateImpl and not under an interface.
    factory<ThemePromoCallback> { ThemePromoCallback(get(), get(), get<ChristmasModePredicateImpl>()) }
    // The log comes from the AnalyticsModule object directly, not from the container.
    factory<ActivityLoggingCallback> { ActivityLoggingCallback(AnalyticsModule.analyticsLog) }
    factory<PushMessageDeepLinkCallback> { PushMessageDeepLinkCallback(get<IntentToPushMessageMapper>()) }
    // As a single, one instance is shared by every activity that receives this callback. The other
    // callbacks here are created anew on each lookup.
    single<AskForAppUpdateActivityCallback> { AskForAppUpdateActivityCallback(get(), get(), get<CheckAppUpdate>()) }

    // Like most entries here it is a factory, so the counter object is new on each lookup.
    factory<AppUsageCounter> { AppUsageCounter(get(), get()) }

    // AppDispatchers.background() is called outside Koin on each resolution of these observers.
    factory<RefreshingRemoteConfigLifecycleObserver> { RefreshingRemoteConfigLifecycleObserver(get(), AppDispatchers.background()) }
    // The first five arguments are found by type inference from the constructor. The mapper and
    // the promo-code use case are named explicitly.
    factory<FetchPurchasesLifecycleObserver> { FetchPurchasesLifecycleObserver(
        get(),
        get(),
        get(),
        get(),
        get(),
        get<OffersMapper>(),
        get<ValidatePromoCode>(),
        AppDispatchers.background()
    ) }
    // The fetch use case is named by type, and the observer runs it with the background
    // dispatcher.
    factory<FetchingMagicianCountLifecycleObserver> { FetchingMagicianCountLifecycleObserver(get(), get(), get<GetMagicianCount>(), AppDispatchers.background()) }
    factory<ResettingMagicianCountLifecycleObserver> { ResettingMagicianCountLifecycleObserver(get(), get<ResetMagicianCount>(), AppDispatchers.background()) }
    factory<CreatingPlayerNotificationChannelLifecycleObserver> { CreatingPlayerNotificationChannelLifecycleObserver(get(), get(), get<PackageNameProvider>()) }
    // One tracing observer serves the whole container, so whatever state it keeps lasts across
    // lookups.
    single<TracingAppUsageLifecycleObserver> { TracingAppUsageLifecycleObserver(get()) }
    factory<SettingChristmasMusicLifecycleObserver> { SettingChristmasMusicLifecycleObserver(get(), get<ChristmasModePredicateImpl>()) }
    factory<StoringCrashlyticsCustomKeysLifecycleObserver> { StoringCrashlyticsCustomKeysLifecycleObserver(get()) }
    // The theme-insertion use case is resolved by its concrete type and given the background
    // dispatcher.
    factory<InsertingThemesLifecycleObserver> { InsertingThemesLifecycleObserver(get<InsertDefaultMagicianThemesIfNeeded>(), AppDispatchers.background()) }
    // The crash log comes from AnalyticsModule directly, and stack traces are passed through
    // StackTraceMapper.
    factory<LoggingCrashLifecycleObserver> { LoggingCrashLifecycleObserver(AnalyticsModule.crashLog, get<StackTraceMapper>()) }
    factory<LoggingAppLifecycleObserver> { LoggingAppLifecycleObserver(AnalyticsModule.analyticsLog) }
    factory<EmptyStoryIdFixLifecycleObserver> { EmptyStoryIdFixLifecycleObserver(get()) }
    factory<ForcingMagicianThemeRefreshLifecycleObserver> { ForcingMagicianThemeRefreshLifecycleObserver(get(), get(), get()) }
    // The Android ID comes from AndroidIdProvider, resolved by explicit type like the other
    // providers here.
    factory<SettingUserPropertiesLifecycleObserver> { SettingUserPropertiesLifecycleObserver(get(), get<AndroidIdProvider>()) }
}
