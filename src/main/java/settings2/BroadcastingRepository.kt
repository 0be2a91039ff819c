/*
 * Forwards every setting read and write to an inner SettingsRepository, adding one side effect.
 * When isPremium is given a value different from the one the inner repository currently holds, an
 * app-wide broadcast is sent before the value is stored. Callers use it in place of the inner
 * repository, which alone does the storage. This class keeps no state of its own beyond the
 * Context used to send the broadcast.
 */
package settings2

import android.content.Context
import android.content.Intent
import com.bridano.lorvirio.models.enums.StoryTextColor
import java.time.LocalDateTime
import music.BackgroundMusic

/**
 * Decorator over innerRepository; context is needed only by the isPremium setter, and every other
 * member's result comes straight from the inner instance.
 */
class BroadcastingRepository(
    private val context: Context,
    private val innerRepository: SettingsRepository
) : SettingsRepository {
    companion object {
        /**
         * Action string of the broadcast sent on a premium change; receivers must register for
         * exactly this string, and the Intent carries no extras, so it signals only that the flag
         * changed, not its new value.
         */
        const val ACTION_PREMIUM_VERSION_CHANGED = "com.bridano.lorvirio.ACTION_PREMIUM_VERSION_CHANGED"
    }

    override val lastUpdateDate: LocalDateTime?
        get() = innerRepository.lastUpdateDate

    /**
     * Not persisted here; whether the date is kept depends entirely on the inner repository.
     */
    override fun saveLastUpdateDate(date: LocalDateTime) {
        innerRepository.saveLastUpdateDate(date)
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

    /**
     * Read-only at this level; the only way to change it through this class is incrementQuizCount,
     * which the inner repository performs.
     */
    override val quizCount: Int
        get() = innerRepository.quizCount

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
            // Compares with the currently stored value, so assigning the same value again sends
            // nothing: going from false to true sends one broadcast, while setting true when it is
            // already true sends none.
            if (value != innerRepository.isPremium) {
                // The broadcast is queued before the inner write below; sendBroadcast returns
                // without waiting for receivers to run.
                context.sendBroadcast(Intent(ACTION_PREMIUM_VERSION_CHANGED))
            }
            // Stored in every case, whether or not a broadcast was sent.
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

    /**
     * Writable directly as well as through incrementMagicianCount; both paths go to the inner
     * repository without any notification.
     */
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

    override var isPreprodMode: Boolean
        get() = innerRepository.isPreprodMode
        set(value) {
            innerRepository.isPreprodMode = value
        }
}
