/*
 * Keeps the last update date itself in SharedPreferences, as UTC epoch milliseconds under a key
 * that embeds preferencesKey, and forwards every other setting to an inner SettingsRepository. The
 * inner repository's lastUpdateDate and saveLastUpdateDate are never called, so the date stored
 * here is the only one this wrapper reports. Several instances sharing one SharedPreferences keep
 * separate dates as long as their preferencesKey values differ.
 */
package settings2

import android.content.SharedPreferences
import com.bridano.lorvirio.models.enums.StoryTextColor
import org.koin.core.component.KoinComponent
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import music.BackgroundMusic

/**
 * preferencesKey only selects the storage key; sharedPreferences is used for nothing but the date.
 */
class LastUpdateDateRepository(
    private val innerRepository: SettingsRepository,
    private val sharedPreferences: SharedPreferences,
    private val preferencesKey: String
) : SettingsRepository {
    private companion object : KoinComponent

    /**
     * Builds the key on every call; for preferencesKey "stories" it yields
     * "preferences_stories_KEY_LAST_UPDATE_DATE". Reads and writes both go through this function
     * so they agree.
     */
    private fun lastUpdateDateKey(): String {
        return "preferences_${preferencesKey}_KEY_LAST_UPDATE_DATE"
    }

    override val lastUpdateDate: LocalDateTime?
        get() {
            // -1 is the absence marker: a missing key returns it, and it is mapped to null. A date
            // exactly 1 ms before the epoch is also stored as -1, so it too reads back as null.
            val epochValue = sharedPreferences.getLong(lastUpdateDateKey(), -1L)
            // The millis are read as a UTC instant and turned back into local fields in UTC, so
            // the wall-clock fields saved are the ones returned; for example, 1000 becomes
            // 1970-01-01T00:00:01.
            return if (epochValue == -1L) null else LocalDateTime.ofInstant(Instant.ofEpochMilli(epochValue), ZoneOffset.UTC)
        }

    override fun saveLastUpdateDate(date: LocalDateTime) {
        // The LocalDateTime is treated as UTC and truncated to whole milliseconds, so anything
        // below 1 ms is lost on the round trip. apply() updates the in-memory value at once, so
        // the getter sees it immediately, and writes to disk in the background.
        sharedPreferences.edit().putLong(lastUpdateDateKey(), date.toInstant(ZoneOffset.UTC).toEpochMilli()).apply()
    }

    override var lastOfferedMagicianThemeStoriesCount: Int
        get() = innerRepository.lastOfferedMagicianThemeStoriesCount
        set(value) {
            innerRepository.lastOfferedMagicianThemeStoriesCount = value
        }

    override var lastPromoCode: String?
        get() = innerRepository.lastPromoCode
        set(value) {
            innerRepository.lastPromoCode = value
        }

    override var isMagicianThemesInserted: Boolean
        get() = innerRepository.isMagicianThemesInserted
        set(value) {
            innerRepository.isMagicianThemesInserted = value
        }

    override var isPlaybackInfiniteLoop: Boolean
        get() = innerRepository.isPlaybackInfiniteLoop
        set(value) {
            innerRepository.isPlaybackInfiniteLoop = value
        }

    override val quizCount: Int
        get() = innerRepository.quizCount

    /**
     * Counters and all remaining settings go straight to the inner repository.
     */
    override fun incrementQuizCount() {
        innerRepository.incrementQuizCount()
    }

    override fun incrementMagicianCount() {
        innerRepository.incrementMagicianCount()
    }

    override val storyContinuationCount: Int
        get() = innerRepository.storyContinuationCount

    override fun incrementStoryContinuationCount() {
        innerRepository.incrementStoryContinuationCount()
    }

    override var magicianBestScore: Int
        get() = innerRepository.magicianBestScore
        set(value) {
            innerRepository.magicianBestScore = value
        }

    override var backgroundMusicVolume: Float
        get() = innerRepository.backgroundMusicVolume
        set(value) {
            innerRepository.backgroundMusicVolume = value
        }

    override var storyTextColor: StoryTextColor
        get() = innerRepository.storyTextColor
        set(value) {
            innerRepository.storyTextColor = value
        }

    override var isBetaMode: Boolean
        get() = innerRepository.isBetaMode
        set(value) {
            innerRepository.isBetaMode = value
        }

    override var isForceChristmasMode: Boolean
        get() = innerRepository.isForceChristmasMode
        set(value) {
            innerRepository.isForceChristmasMode = value
        }

    override var isMagicianUnleashed: Boolean
        get() = innerRepository.isMagicianUnleashed
        set(value) {
            innerRepository.isMagicianUnleashed = value
        }

    override var isPremium: Boolean
        get() = innerRepository.isPremium
        set(value) {
            innerRepository.isPremium = value
        }

    override var isPromoCodeSent: Boolean
        get() = innerRepository.isPromoCodeSent
        set(value) {
            innerRepository.isPromoCodeSent = value
        }

    override var backgroundMusic: BackgroundMusic
        get() = innerRepository.backgroundMusic
        set(value) {
            innerRepository.backgroundMusic = value
        }

    override var fontSize: Int
        get() = innerRepository.fontSize
        set(value) {
            innerRepository.fontSize = value
        }

    override var isMagicianExplanationDisplayed: Boolean
        get() = innerRepository.isMagicianExplanationDisplayed
        set(value) {
            innerRepository.isMagicianExplanationDisplayed = value
        }

    override var shouldForceFullSync: Boolean
        get() = innerRepository.shouldForceFullSync
        set(value) {
            innerRepository.shouldForceFullSync = value
        }

    override var magicianCount: Int
        get() = innerRepository.magicianCount
        set(value) {
            innerRepository.magicianCount = value
        }

    override var isOnboardingDisplayed: Boolean
        get() = innerRepository.isOnboardingDisplayed
        set(value) {
            innerRepository.isOnboardingDisplayed = value
        }

    override var isTutoDownloadedDisplayed: Boolean
        get() = innerRepository.isTutoDownloadedDisplayed
        set(value) {
            innerRepository.isTutoDownloadedDisplayed = value
        }

    /**
     * Last pass-through; nothing in this class besides the date touches sharedPreferences.
     */
    override var isPreprodMode: Boolean
        get() = innerRepository.isPreprodMode
        set(value) {
            innerRepository.isPreprodMode = value
        }
}
