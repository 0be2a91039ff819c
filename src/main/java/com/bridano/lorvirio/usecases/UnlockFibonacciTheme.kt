/*
 * Gifts the theme of a magician type to non-premium users at qualifying magician counts and
 * records the count used, so the same count never triggers a gift twice.
 */
package com.bridano.lorvirio.usecases

import predicate.Predicate
import settings2.SettingsRepository
import repository.ThemeRepository
import usecase.BlockingUseCase
import com.bridano.lorvirio.models.enums.MagicianType
import kotlinx.coroutines.CoroutineDispatcher

//Unlocks the theme of the given magician type for non-premium users whenever the magician count reaches a new Fibonacci number
class UnlockFibonacciTheme(
    private val settingsRepository: SettingsRepository,
    private val themeRepository: ThemeRepository,
    private val isInFibonacciSequencePredicate: Predicate<Int>,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<MagicianType, Boolean>(dispatcher) {

    /**
     * The count must be at least 1, above the last recorded count, and accepted by the predicate;
     * after a gift at 5, a count of 5 no longer passes.
     */
    private fun isEligible(count: Int) =
        count >= 1 &&
                count > settingsRepository.lastOfferedMagicianThemeStoriesCount &&
                isInFibonacciSequencePredicate.apply(count)

    override fun run(arg: MagicianType): Boolean {
        val isPremium = settingsRepository.isPremium
        val magicianCount = settingsRepository.magicianCount
        // Short-circuiting means getTheme is called only when the earlier checks pass, and the
        // result is true only when a theme was found and gifted.
        val wasOffered = !isPremium &&
                isEligible(magicianCount)
                && themeRepository.getTheme(arg)?.also {
            themeRepository.giftTheme(it.id)
            settingsRepository.lastOfferedMagicianThemeStoriesCount = magicianCount
        } != null

        return wasOffered
    }
}
