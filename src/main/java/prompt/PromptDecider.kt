package prompt

import android.content.SharedPreferences
import app.mapper.Mapper
import app.usage.AppUsageCounter
import com.bridano.lorvirio.mappers.prompt.PromptConfigMapper.PromptConfig
import java.util.concurrent.TimeUnit
import time.DateTimeProvider

enum class PromptType { APP_REVIEW, MAGICIAN_THEME_PROMO }

/** Decides when a prompt (app review, theme promo) may be shown, and records that it was. */
interface PromptDecider {
    fun shouldPrompt(type: PromptType): Boolean
    fun markShown(type: PromptType)
}

/**
 * A prompt never shown waits for the configured launch count, days since the first launch and
 * books read. Once shown, it comes back only after daysForNotAgainDelay days.
 */
class PromptDeciderImpl(
    private val sharedPreferences: SharedPreferences,
    private val appUsageCounter: AppUsageCounter,
    private val dateTimeProvider: DateTimeProvider,
    private val mapper: Mapper<PromptType, PromptConfig>
) : PromptDecider {

    private fun daysSince(millis: Long) = TimeUnit.MILLISECONDS.toDays(dateTimeProvider.now().time - millis)

    override fun shouldPrompt(type: PromptType): Boolean {
        val config = mapper.map(type)
        val shownAt = sharedPreferences.getLong(key(type), 0L)
        if (shownAt > 0L) return daysSince(shownAt) >= config.daysForNotAgainDelay
        val firstLaunch = appUsageCounter.firstUsage() ?: return false
        return appUsageCounter.getLaunchCount() >= config.minLaunchCount &&
            daysSince(firstLaunch) >= config.minDaysAfter1stLaunch &&
            appUsageCounter.getReadCount() >= (config.minReadBooksCount ?: 0)
    }

    override fun markShown(type: PromptType) {
        sharedPreferences.edit().putLong(key(type), dateTimeProvider.now().time).apply()
    }

    private fun key(type: PromptType) = "prompt.${type.name}.shown"
}
