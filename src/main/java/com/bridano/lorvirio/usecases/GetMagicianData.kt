/*
 * Builds a three-step magician selection by drawing one random usable theme from each of the
 * repository's hero, location and object lists and mapping it to a row. run reads the three lists
 * and hands each to pickRandomUsableTheme, which filters by the predicate before picking.
 */
package com.bridano.lorvirio.usecases

import app.mapper.Mapper
import predicate.Predicate
import repository.ThemeRepository
import usecase.BlockingUseCase
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow
import kotlinx.coroutines.CoroutineDispatcher

class GetMagicianData(
    private val magicianThemeRepository: ThemeRepository,
    private val magicianThemeToThemeRowMapper: Mapper<MagicianTheme, DefaultThemeRow?>,
    private val canUseMagicianThemePredicate: Predicate<MagicianTheme>,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<Void?, MagicianData>(dispatcher) {

    override fun run(arg: Void?): MagicianData {
        val heroThemes = magicianThemeRepository.heroThemes
        val locationThemes = magicianThemeRepository.locationThemes
        val objectThemes = magicianThemeRepository.objectThemes

        return MagicianData(
            step1 = pickRandomUsableTheme(heroThemes),
            step2 = pickRandomUsableTheme(locationThemes),
            step3 = pickRandomUsableTheme(objectThemes)
        )
    }

    private fun pickRandomUsableTheme(themes: List<MagicianTheme>): DefaultThemeRow? {
        // random() throws NoSuchElementException when the predicate leaves no theme, so each list
        // needs at least one usable entry; a null step comes only from the mapper.
        return magicianThemeToThemeRowMapper.map(
            themes.filter(canUseMagicianThemePredicate::apply).random()
        )
    }
}
