/*
 * Keeps launch and read counters plus a first-launch timestamp in SharedPreferences. Each
 * increment reads the stored count and writes it back plus one.
 */
package app.usage

import android.content.SharedPreferences
import time.DateTimeProvider

/**
 * Counts app launches (trackAppUsage, getLaunchCount) and books read long enough
 * (incrementReadCount, getReadCount), and keeps the time of the first launch.
 */
class AppUsageCounter(
    private val sharedPreferences: SharedPreferences,
    private val dateTimeProvider: DateTimeProvider
) {
    fun trackAppUsage() {
        val editor = sharedPreferences.edit().putInt(LAUNCHES, getLaunchCount() + 1)
        // The timestamp is written only when none is stored, so later launches leave the first
        // launch's time unchanged.
        if (firstUsage() == null) editor.putLong(FIRST_USAGE, dateTimeProvider.now().time)
        editor.apply()
    }

    fun getLaunchCount() = sharedPreferences.getInt(LAUNCHES, 0)

    /**
     * A stored 0 or less counts as absent and yields null.
     */
    fun firstUsage() = sharedPreferences.getLong(FIRST_USAGE, 0L).takeIf { it > 0L }

    fun incrementReadCount() {
        sharedPreferences.edit().putInt(READS, getReadCount() + 1).apply()
    }

    fun getReadCount() = sharedPreferences.getInt(READS, 0)

    private companion object {
        const val LAUNCHES = "usage.KEY_LAUNCH_COUNT"
        const val READS = "usage.KEY_READ_COUNT"
        const val FIRST_USAGE = "usage.KEY_FIRST_USAGE"
    }
}
