package storage

import android.content.SharedPreferences

/** Converts stored preference values; PreferencesModule hands one to each PreferenceStore. */
class DefaultValueConverter

/** The preferences of one named area ("books", "params"). */
class PreferenceStore(
    private val converter: DefaultValueConverter,
    private val sharedPreferences: SharedPreferences,
    val name: String
)
