package app.usage

import android.content.SharedPreferences
import time.DateTimeProvider

/**
 * Counts app launches (trackAppUsage, getCount) and books read long enough (increment, count), and
 * keeps the time of the first launch.
 */
class AppUsageCounter(
    private val sharedPreferences: SharedPreferences,
    private val dateTimeProvider: DateTimeProvider
) {
    fun trackAppUsage() {
        val editor = sharedPreferences.edit().putInt(LAUNCHES, getCount() + 1)
        if (firstUsage() == null) editor.putLong(FIRST_USAGE, dateTimeProvider.now().time)
        editor.apply()
    }

    fun getCount() = sharedPreferences.getInt(LAUNCHES, 0)

    fun firstUsage() = sharedPreferences.getLong(FIRST_USAGE, 0L).takeIf { it > 0L }

    fun increment() {
        sharedPreferences.edit().putInt(READS, count() + 1).apply()
    }

    fun count() = sharedPreferences.getInt(READS, 0)

    private companion object {
        const val LAUNCHES = "usage.KEY_LAUNCH_COUNT"
        const val READS = "usage.KEY_READ_COUNT"
        const val FIRST_USAGE = "usage.KEY_FIRST_USAGE"
    }
}
