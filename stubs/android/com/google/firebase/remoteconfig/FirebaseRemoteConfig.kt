// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): no Firebase project or
// server exists here. It keeps the defaults the app sets and returns them; a fetch completes at
// once, successfully, with nothing new to activate.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val values = mutableMapOf<String, String>()
    var settings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        // Gson reads JSON numbers as Double: whole numbers are kept as integers, as Firebase does.
        defaults.forEach { (key, value) -> values[key] = if (value is Double && value % 1.0 == 0.0) value.toLong().toString() else value.toString() }
        return Tasks.forResult(null)
    }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(true)

    fun getString(key: String) = values[key] ?: ""

    fun getBoolean(key: String) = values[key]?.lowercase() in setOf("true", "1", "yes", "on")

    fun getKeysByPrefix(prefix: String): Set<String> = values.keys.filterTo(mutableSetOf()) { it.startsWith(prefix) }

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance() = shared
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var interval = 43200L

        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { interval = seconds }

        fun build() = FirebaseRemoteConfigSettings(interval)
    }
}
