package com.bridano.lorvirio.system.preferences

import android.content.SharedPreferences
import com.google.gson.Gson

class PreferencesJsonExporter(private val sharedPreferences: SharedPreferences) {

    /**
     * One Gson instance is reused for every export call.
     */
    private val gson = Gson()

    // Serializes a copy of all stored preferences as a JSON object.
    fun exportAsJson(): String {
        return gson.toJson(sharedPreferences.all.toMap())
    }
}
