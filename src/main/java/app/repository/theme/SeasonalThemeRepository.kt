/*
 * Filters theme lists from another repository by season before returning them. Each list read
 * checks the forced-Christmas setting and the Christmas-mode predicate again, so results can
 * change between calls. The single-theme lookup and gifting pass through unfiltered.
 */
package app.repository.theme

import app.magician.Gender
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.MagicianSeason
import com.bridano.lorvirio.models.enums.MagicianType
import predicate.Predicate
import repository.ThemeRepository
import settings2.SettingsRepository

class SeasonalThemeRepository(
    private val innerRepository: ThemeRepository,
    private val settingsRepository: SettingsRepository,
    private val shouldActivateChristmasModePredicate: Predicate<Unit?>) : ThemeRepository {

    // A forced Christmas mode keeps only Christmas themes; outside Christmas mode only all-time themes are kept.
    private fun filterBySeason(themes: List<MagicianTheme>): List<MagicianTheme> {
        // Evaluated before the when, so the predicate runs even when the forced setting decides
        // the result.
        val isChristmasMode = shouldActivateChristmasModePredicate.apply(null)
        // When Christmas mode is not forced and the predicate is true, the list is returned
        // unchanged: Christmas and all-time themes appear together, and a theme of any other
        // season survives only in this case.
        return when {
            settingsRepository.isForceChristmasMode -> themes.filter {
                it.season == MagicianSeason.CHRISTMAS.rawValue
            }
            !isChristmasMode -> themes.filter {
                it.season == MagicianSeason.ALL_TIME.rawValue
            }
            else -> themes
        }
    }

    override val objectThemes: List<MagicianTheme> get() {
        return filterBySeason(innerRepository.objectThemes)
    }

    override val locationThemes: List<MagicianTheme> get() {
        return filterBySeason(innerRepository.locationThemes)
    }

    override fun getTheme(type: MagicianType): MagicianTheme? {
        return innerRepository.getTheme(type)
    }

    override val heroThemes: List<MagicianTheme> get() {
        return filterBySeason(innerRepository.heroThemes)
    }

    /**
     * Unlike getTheme and giftTheme, the custom hero themes go through the same season filter as
     * the lists.
     */
    override fun getCustomHeroThemes(gender: Gender): List<MagicianTheme> {
        return filterBySeason(innerRepository.getCustomHeroThemes(gender))
    }

    override fun giftTheme(id: String): MagicianTheme? {
        return innerRepository.giftTheme(id)
    }
}
