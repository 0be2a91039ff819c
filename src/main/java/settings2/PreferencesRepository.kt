/*
 * Stores each setting under its own fixed key in a single SharedPreferences, returning a fixed
 * default whenever the key has never been written. Every setter and increment goes through
 * edit().apply(), so later reads see the new value at once while the disk write happens in the
 * background. Enum-like settings are saved as their rawValue integers and rebuilt on read. The
 * last update date is not stored here: its getter always yields null and saving it does nothing.
 */
package settings2

import android.content.SharedPreferences
import com.bridano.lorvirio.models.enums.StoryTextColor
import org.koin.core.component.KoinComponent
import java.time.LocalDateTime
import config.PreferenceDefaults
import music.BackgroundMusic

/**
 * Unlike the wrappers, it takes no inner repository; sharedPreferences is its only dependency.
 */
class PreferencesRepository(
    private val sharedPreferences: SharedPreferences
) : SettingsRepository {

    private companion object : KoinComponent

    /**
     * Null regardless of any earlier saveLastUpdateDate call.
     */
    override val lastUpdateDate: LocalDateTime?
        get() = null

    override fun saveLastUpdateDate(date: LocalDateTime) {
        // The last update date is not persisted at this level.
    }

    override var lastOfferedMagicianThemeStoriesCount: Int
        get() = sharedPreferences.getInt("preferences.KEY_LAST_OFFERED_MAGICIAN_THEME_STORIES_COUNT", 0)
        set(value) {
            sharedPreferences.edit().putInt("preferences.KEY_LAST_OFFERED_MAGICIAN_THEME_STORIES_COUNT", value).apply()
        }

    override var lastPromoCode: String?
        get() = sharedPreferences.getString("preferences.KEY_LAST_PROMO_CODE", null)
        set(value) {
            // SharedPreferences treats putString with null as removing the key, so assigning null
            // makes the getter fall back to its null default.
            sharedPreferences.edit().putString("preferences.KEY_LAST_PROMO_CODE", value).apply()
        }

    override var isMagicianThemesInserted: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_MAGICIAN_THEMES_INSERTED", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_MAGICIAN_THEMES_INSERTED", value).apply()
        }

    override var isPlaybackInfiniteLoop: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_PLAYBACK_INFINITE_LOOP", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_PLAYBACK_INFINITE_LOOP", value).apply()
        }

    override val quizCount: Int
        get() = sharedPreferences.getInt("preferences.KEY_QUIZ_COUNT", 0)

    override fun incrementQuizCount() {
        // Reads the current count and writes it plus one as two separate steps, so 4 becomes 5.
        // Int overflow wraps, so Int.MAX_VALUE would become Int.MIN_VALUE.
        sharedPreferences.edit().putInt("preferences.KEY_QUIZ_COUNT", quizCount + 1).apply()
    }

    override fun incrementMagicianCount() {
        // Uses the same KEY_MAGICIAN_COUNT key as the magicianCount property, so incrementing and
        // assigning change one shared value.
        sharedPreferences.edit().putInt("preferences.KEY_MAGICIAN_COUNT", magicianCount + 1).apply()
    }

    override val storyContinuationCount: Int
        get() = sharedPreferences.getInt("preferences.KEY_STORY_CONTINUATION_COUNT", 0)

    override fun incrementStoryContinuationCount() {
        // Same read-then-write pattern as incrementQuizCount; with no stored value it writes 1.
        sharedPreferences.edit().putInt("preferences.KEY_STORY_CONTINUATION_COUNT", storyContinuationCount + 1).apply()
    }

    override var magicianBestScore: Int
        get() = sharedPreferences.getInt("preferences.KEY_MAGICIAN_BEST_SCORE", 0)
        set(value) {
            sharedPreferences.edit().putInt("preferences.KEY_MAGICIAN_BEST_SCORE", value).apply()
        }

    /**
     * Defaults to 1f / 16f, which is 0.0625, until a volume is saved.
     */
    override var backgroundMusicVolume: Float
        get() = sharedPreferences.getFloat("preferences.KEY_BACKGROUND_MUSIC_VOLUME", 1f / 16f)
        set(value) {
            sharedPreferences.edit().putFloat("preferences.KEY_BACKGROUND_MUSIC_VOLUME", value).apply()
        }

    override var storyTextColor: StoryTextColor
        get() {
            // Stored as the enum's rawValue; if no value was saved, the default color's rawValue
            // is used, so the conversion below always receives an int.
            val value = sharedPreferences.getInt("preferences.KEY_STORY_TEXT_COLOR", PreferenceDefaults.defaultStoryTextColor().rawValue)
            // The int is turned back into a StoryTextColor by StoryTextColor.fromIndex; the setter
            // writes rawValue, the same form the default uses here.
            return StoryTextColor.fromIndex(value)
        }
        set(value) {
            sharedPreferences.edit().putInt("preferences.KEY_STORY_TEXT_COLOR", value.rawValue).apply()
        }

    override var isBetaMode: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_BETA_MODE", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_BETA_MODE", value).apply()
        }

    override var isForceChristmasMode: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_FORCE_CHRISTMAS_MODE", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_FORCE_CHRISTMAS_MODE", value).apply()
        }

    override var isMagicianUnleashed: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_MAGICIAN_UNLEASHED", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_MAGICIAN_UNLEASHED", value).apply()
        }

    /**
     * Raw flag only; this class sends no broadcast and clears nothing when it changes.
     */
    override var isPremium: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_IS_PREMIUM", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_IS_PREMIUM", value).apply()
        }

    override var isPromoCodeSent: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_IS_PROMO_CODE_SENT", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_IS_PROMO_CODE_SENT", value).apply()
        }

    override var backgroundMusic: BackgroundMusic
        get() {
            // Same scheme as the text color: the default music's rawValue is used when the key is
            // missing, and BackgroundMusic.fromValue rebuilds the value.
            val value = sharedPreferences.getInt("preferences.KEY_BACKGROUND_MUSIC", PreferenceDefaults.defaultBackgroundMusic().rawValue)
            return BackgroundMusic.fromValue(value)
        }
        set(value) {
            sharedPreferences.edit().putInt("preferences.KEY_BACKGROUND_MUSIC", value.rawValue).apply()
        }

    /**
     * 22 is returned until a font size has been saved.
     */
    override var fontSize: Int
        get() = sharedPreferences.getInt("preferences.KEY_FONT_SIZE", 22)
        set(value) {
            sharedPreferences.edit().putInt("preferences.KEY_FONT_SIZE", value).apply()
        }

    override var isMagicianExplanationDisplayed: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_MAGICIAN_EXPLANATION_DISPLAYED", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_MAGICIAN_EXPLANATION_DISPLAYED", value).apply()
        }

    override var shouldForceFullSync: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_SHOULD_FORCE_FULL_SYNC", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_SHOULD_FORCE_FULL_SYNC", value).apply()
        }

    override var magicianCount: Int
        get() = sharedPreferences.getInt("preferences.KEY_MAGICIAN_COUNT", 0)
        set(value) {
            sharedPreferences.edit().putInt("preferences.KEY_MAGICIAN_COUNT", value).apply()
        }

    /**
     * Each key string appears twice, in getter and setter; both must change together, or writes
     * would land under a key that reads never look at.
     */
    override var isPreprodMode: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_PREPROD_MODE", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_PREPROD_MODE", value).apply()
        }

    override var isOnboardingDisplayed: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_ONBOARDING_DISPLAYED", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_ONBOARDING_DISPLAYED", value).apply()
        }

    override var isTutoDownloadedDisplayed: Boolean
        get() = sharedPreferences.getBoolean("preferences.KEY_TUTO_IS_DOWNLOADED_DISPLAYED", false)
        set(value) {
            sharedPreferences.edit().putBoolean("preferences.KEY_TUTO_IS_DOWNLOADED_DISPLAYED", value).apply()
        }
}
