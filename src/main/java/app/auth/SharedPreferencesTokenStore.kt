/*
 * Keeps the message token in the given SharedPreferences under one fixed key, so each set
 * overwrites the last.
 */
package app.auth

import android.content.SharedPreferences
import org.koin.core.component.KoinComponent

class SharedPreferencesTokenStore(
    private val sharedPreferences: SharedPreferences
) : MessageTokenStore {
    override fun getToken(): String? {
        // Gives null when no token has been stored yet.
        return sharedPreferences.getString("message-token", null)
    }

    override fun setToken(token: String) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit().putString("message-token", token).apply()
    }

    companion object : KoinComponent
}
