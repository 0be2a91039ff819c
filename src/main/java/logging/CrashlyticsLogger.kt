/*
 * Reports to Crashlytics. Plain messages and throwables are both recorded as exceptions.
 * logDeviceInfo attaches custom keys: device id, a fixed version string, language, premium flag,
 * the current time and the time zone. Crashlytics keeps these keys alongside later reports, so
 * callers presumably invoke logDeviceInfo before anything is logged. Every value is read from the
 * injected providers and the repository at call time.
 */
package logging

import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.Provider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import time.DateTimeProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.mapper.Mapper
import settings2.SettingsRepository

/**
 * Logs messages ([log]) and throwables ([logThrowable]) to Crashlytics.
 * Alongside these logs it sets key-value data for easier general orientation.
 */
internal class CrashlyticsLogger(
    private val crashlytics: FirebaseCrashlytics,
    private val settingsRepository: SettingsRepository,
    private val dateTimeProvider: DateTimeProvider,
    private val dateFormatter: Mapper<Date, String>,
    private val appLanguageProvider: Provider<Language>,
    private val deviceUniqueIdProvider: Provider<String>,
) : Logger {

    private fun setCustomKey(key: String, value: String) {
        crashlytics.setCustomKey(key, value)
    }

    /**
     * A message is wrapped in a new Exception, so it shows up as a non-fatal report whose stack
     * trace points here.
     */
    override fun log(message: String) {
        logThrowable(Exception(message))
    }

    override fun logThrowable(t: Throwable) {
        crashlytics.recordException(t)
    }

    override fun logDeviceInfo() {

        setCustomKey(
            key = "deviceId",
            value = deviceUniqueIdProvider.get()
        )

        setCustomKey(
            key = "appVersion",
            value = "140"
        )

        setCustomKey(
            key = "lang",
            value = appLanguageProvider.get().rawValue.toString()
        )

        setCustomKey(
            key = "isPremium",
            value = settingsRepository.isPremium.toString()
        )

        // The time is read once so that the now and timezone keys describe the same instant.
        val now = dateTimeProvider.now()
        setCustomKey(
            key = "now",
            value = dateFormatter.map(now)
        )

        // The zone text comes from the pattern ZZZZ in the device's default locale. It is appended
        // after the provider's zone id, for example "Europe/Paris " followed by that text.
        val tzCode = SimpleDateFormat("ZZZZ", Locale.getDefault()).format(now)
        setCustomKey(
            key = "timezone",
            value = "${dateTimeProvider.timeZone().id} $tzCode"
        )
    }
}
