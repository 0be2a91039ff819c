package com.bridano.lorvirio.analytics.firebase

import com.bridano.lorvirio.providers.Provider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import config.RemoteConfig
import decider.AppDecider
import dispatchers.AppDispatchers
import java.lang.reflect.Type
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber
import app.mapper.Mapper

/**
 * Serves Firebase Remote Config values through the `RemoteConfig` interface. The Firebase instance
 * is fetched lazily from the provider, and default fetch-interval settings are applied on first
 * use. `getObject` decodes JSON values with Gson. `refresh` lowers the interval for a single
 * forced fetch, then restores the defaults.
 */
class FirebaseRemoteConfigWrapper(
    private val appDecider: AppDecider,
    private val dateParser: Mapper<String, Date>,
    private val gson: Gson,
    private val firebaseConfigProvider: Provider<FirebaseRemoteConfig>
) : RemoteConfig {
    /**
     * Computed only once, on first access, so keys that later refreshes add don't appear in it.
     */
    private val keys: Set<String> by lazy { remoteConfig.getKeysByPrefix("") }
    /**
     * The first read of any value triggers this: the provider is called once and the default
     * settings are applied. The call doesn't wait for those settings to finish applying.
     */
    private val remoteConfig: FirebaseRemoteConfig by lazy {
        applySettings(firebaseConfigProvider.get(), buildSettings())
    }

    override fun getBoolean(key: String): Boolean {
        return remoteConfig.getBoolean(key)
    }

    override fun <E> getObject(key: String, type: Type): E? {
        return try {
            // A `JsonSyntaxException` is caught: the key is logged and null is returned. Other
            // Gson exceptions propagate to the caller.
            gson.fromJson(remoteConfig.getString(key), type)
        } catch (ex: JsonSyntaxException) {
            Timber.e("Format error with key $key.")
            null
        }
    }

    override fun getString(key: String): String {
        return remoteConfig.getString(key)
    }

    /**
     * Returns whether `fetchAndActivate` succeeded. After 5000 ms, `withTimeout` throws
     * `TimeoutCancellationException` instead of returning.
     */
    override suspend fun refresh(): Boolean? = withContext(AppDispatchers.background()) {
        withTimeout(TimeUnit.SECONDS.toMillis(5)) {
            suspendCancellableCoroutine { continuation ->
                remoteConfig.setConfigSettingsAsync(buildSettings(minimumFetchIntervalInSeconds = 1, debugModeMinimumFetchIntervalInSeconds = 1)).addOnCompleteListener { settingsTask ->
                    remoteConfig.fetchAndActivate().addOnCompleteListener { fetchTask ->
                        remoteConfig.setConfigSettingsAsync(buildSettings())
                        continuation.resume(fetchTask.isSuccessful)
                    }
                }
            }
        }
    }

    /**
     * With the defaults, release builds get 3600 seconds and debug builds get 300. `refresh`
     * passes 1 for both modes.
     */
    private fun buildSettings(
        minimumFetchIntervalInSeconds: Long = TimeUnit.HOURS.toSeconds(1),
        debugModeMinimumFetchIntervalInSeconds: Long = TimeUnit.MINUTES.toSeconds(5)
    ): FirebaseRemoteConfigSettings {
        return FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(
                if (appDecider.isDebug()) debugModeMinimumFetchIntervalInSeconds else minimumFetchIntervalInSeconds
            )
            .build()
    }

    private fun applySettings(remoteConfig: FirebaseRemoteConfig, settings: FirebaseRemoteConfigSettings): FirebaseRemoteConfig {
        remoteConfig.setConfigSettingsAsync(settings)
        return remoteConfig
    }
}
