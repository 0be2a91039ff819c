package predicates

import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import predicate.Predicate
import settings2.SettingsRepository

/** The number is in the Fibonacci sequence 1, 2, 3, 5, 8, 13… */
class IsInFibonacciSequencePredicate : Predicate<Int> {
    override fun apply(arg: Int): Boolean {
        var previous = 1
        var current = 1
        while (current < arg) current = (previous + current).also { previous = current }
        return current == arg
    }
}

/** A theme the user may pick: a free or gifted one, or any with premium (or in magician unleashed mode), as the step lists show them. */
class CanUseMagicianThemePredicate(private val settingsRepository: SettingsRepository) : Predicate<MagicianTheme> {
    override fun apply(arg: MagicianTheme) = arg.cost == CostType.FREE.rawValue || arg.gift ||
        settingsRepository.isPremium || settingsRepository.isMagicianUnleashed
}

/** A theme row the user may pick: a custom hero, a free or gifted theme, or any with premium (or in magician unleashed mode). */
class CanUseThemeRowPredicate(private val settingsRepository: SettingsRepository) : Predicate<ThemeRow.ImageThemeRow> {
    override fun apply(arg: ThemeRow.ImageThemeRow) = arg !is ThemeRow.ImageThemeRow.DefaultThemeRow ||
        arg.cost == CostType.FREE || arg.gift || settingsRepository.isPremium || settingsRepository.isMagicianUnleashed
}
