/*
 * Declares the full set of app settings that the storage class and its wrappers all implement, so
 * a wrapper can forward any member to another instance.
 */
package settings2

import com.bridano.lorvirio.models.enums.StoryTextColor
import java.time.LocalDateTime
import music.BackgroundMusic

interface SettingsRepository {
    val lastUpdateDate: LocalDateTime?
    fun saveLastUpdateDate(date: LocalDateTime)
    var lastOfferedMagicianThemeStoriesCount: Int
    var lastPromoCode: String?
    var isMagicianThemesInserted: Boolean
    var isPlaybackInfiniteLoop: Boolean

    /**
     * Counters exposed as val change only through their increment method; magicianCount is the
     * exception, being both assignable and incrementable.
     */
    val quizCount: Int
    fun incrementQuizCount()

    val storyContinuationCount: Int
    fun incrementStoryContinuationCount()

    var backgroundMusicVolume: Float
    var storyTextColor: StoryTextColor
    var isBetaMode: Boolean
    var isForceChristmasMode: Boolean
    var isMagicianUnleashed: Boolean
    var isPremium: Boolean
    var isPromoCodeSent: Boolean
    var backgroundMusic: BackgroundMusic
    var fontSize: Int
    var isMagicianExplanationDisplayed: Boolean
    var shouldForceFullSync: Boolean
    var magicianCount: Int
    fun incrementMagicianCount()
    var magicianBestScore: Int
    var isOnboardingDisplayed: Boolean
    var isTutoDownloadedDisplayed: Boolean
    var isPreprodMode: Boolean
}
