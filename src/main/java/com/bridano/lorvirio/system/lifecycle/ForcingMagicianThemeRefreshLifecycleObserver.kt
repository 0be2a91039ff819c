/*
 * Forces the magician themes to be inserted again by clearing their inserted flag in the settings.
 * This happens whenever the last forced refresh is missing or older than a fixed cutoff. The
 * refresh time is then saved in SharedPreferences, so later creations skip it.
 */
package com.bridano.lorvirio.system.lifecycle

import android.content.SharedPreferences
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.extensions.startOfDay
import settings2.SettingsRepository
import time.DateTimeProvider
import java.util.Calendar
import org.koin.core.component.KoinComponent

class ForcingMagicianThemeRefreshLifecycleObserver(
    private val dateTimeProvider: DateTimeProvider,
    private val sharedPreferences: SharedPreferences,
    private val settingsRepository: SettingsRepository
) : DefaultLifecycleObserver, KoinComponent {

    // Start of 7 December 2024: refreshes forced before this day are redone.
    private val forceRefreshCutoffMillis =
        Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 7)
            set(Calendar.MONTH, Calendar.DECEMBER)
            set(Calendar.YEAR, 2024)
        }.time.startOfDay().time

    override fun onCreate(owner: LifecycleOwner) {
        try {
            val lastForcedRefreshMillis = sharedPreferences.getLong(KEY_LAST_FORCE_REFRESH, 0)
            // For example, the default 0 or a time stored on the day before the cutoff gives true,
            // while a time saved after the cutoff gives false.
            val needsRefresh = lastForcedRefreshMillis == 0L || lastForcedRefreshMillis < forceRefreshCutoffMillis

            if (needsRefresh) {
                settingsRepository.isMagicianThemesInserted = false
                sharedPreferences.edit().putLong(KEY_LAST_FORCE_REFRESH, dateTimeProvider.now().time).apply()
            }
        } catch (e: Exception) {
            // Failures are ignored.
        }
    }

    private companion object {
        const val KEY_LAST_FORCE_REFRESH = "preferences.KEY_LAST_FORCE_REFRESH"
    }
}
