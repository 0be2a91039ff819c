package predicates

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.home.models.BookRow
import predicate.Predicate
import repository.ThemeRepository
import settings2.SettingsRepository

/** The user has premium, from a purchase or a validated promo code. */
class PremiumPredicate(private val settingsRepository: SettingsRepository) : Predicate<Any?> {
    override fun apply(arg: Any?) = settingsRepository.isPremium
}

/** A free book opens for everyone, a paid one only with premium. */
class CanGoToBookPredicate(private val settingsRepository: SettingsRepository) : Predicate<BookRow> {
    override fun apply(arg: BookRow) = arg.cost == CostType.FREE || settingsRepository.isPremium
}

/** Some hero, location or object theme is stored. */
class HasAnyMagicianThemePredicate(private val themeRepository: ThemeRepository) : Predicate<Unit?> {
    override fun apply(arg: Unit?) = with(themeRepository) {
        heroThemes.isNotEmpty() || locationThemes.isNotEmpty() || objectThemes.isNotEmpty()
    }
}

/** Errors are shown only while the app is on screen. */
class CanShowErrorsPredicate : Predicate<Any?> {
    override fun apply(arg: Any?) = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}

/** A Play Store promo code: 20 or more capital letters and digits, redeemed by the store. */
class PlayStorePromoCodePredicate : Predicate<String> {
    override fun apply(arg: String) = arg.trim().matches(Regex("[A-Z0-9]{20,}"))
}

/** The app's own promo code, as the backend mails it: 8 letters and digits, sent uppercased for validation. */
class CustomPromoCodePredicate : Predicate<String> {
    override fun apply(arg: String) = arg.trim().matches(Regex("[A-Za-z0-9]{8}"))
}
