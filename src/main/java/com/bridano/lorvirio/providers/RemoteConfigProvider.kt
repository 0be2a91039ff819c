/*
 * Supplies one FirebaseRemoteConfig seeded with defaults parsed from a bundled JSON asset. The
 * config is built on first get through a swappable factory, which defaults to the shared Firebase
 * instance.
 */
package com.bridano.lorvirio.providers

import android.content.res.AssetManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class RemoteConfigProvider(
    private val assetManager: AssetManager,
    private val firebaseConfigFactory: () -> FirebaseRemoteConfig = ::createDefaultConfig
) : Provider<FirebaseRemoteConfig> {

    /**
     * Built once and then reused; the lazy delegate is synchronized by default, so concurrent
     * first calls share one config.
     */
    private val config: FirebaseRemoteConfig by lazy { createConfig(this) }

    override fun get() = config

    /**
     * The TypeToken keeps the generic Map type for Gson, and use closes the reader even when
     * parsing throws.
     */
    private fun readDefaultConfig(): Map<String, Any> =
        assetManager.open("config/default.json")
            .bufferedReader()
            .use { reader ->
                Gson().fromJson(reader, object : TypeToken<Map<String, Any>>() {}.type)
            }

    companion object {

        private fun createDefaultConfig(): FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // Applies the bundled defaults from config/default.json to the created config
        private fun createConfig(provider: RemoteConfigProvider): FirebaseRemoteConfig = provider.firebaseConfigFactory()
            .apply { setDefaultsAsync(provider.readDefaultConfig()) }
    }
}
