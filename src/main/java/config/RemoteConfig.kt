package config

import java.lang.reflect.Type

/** Values the app reads from the remote configuration, with its bundled defaults behind them. */
interface RemoteConfig {
    fun getBoolean(key: String): Boolean
    fun getString(key: String): String
    fun <E> getObject(key: String, type: Type): E?

    /** Fetches and activates the remote values; true when that succeeded. */
    suspend fun refresh(): Boolean?

    fun isEnabled(key: String) = getBoolean(key)
    suspend fun fetch() = refresh()
    suspend fun fetchAndActivate() = refresh() == true
}
