package com.bridano.lorvirio.usecases

import app.mapper.Mapper
import predicate.ChristmasModePredicate
import repository.ThemeRepository
import usecase.BlockingUseCase
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow
import kotlinx.coroutines.CoroutineDispatcher

class GetMagicianData(
    private val magicianThemeRepository: ThemeRepository,
    private val magicianThemeToThemeRowMapper: Mapper<MagicianTheme, DefaultThemeRow?>,
    private val canUseMagicianThemePredicate: ChristmasModePredicate<MagicianTheme>,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<Void?, MagicianData>(dispatcher) {

    override fun run(arg: Void?): MagicianData {
        val themes1 = magicianThemeRepository.heroThemes
        val themes2 = magicianThemeRepository.locationThemes
        val themes3 = magicianThemeRepository.objectThemes

        return MagicianData(
            step1 = pickFirstUsableTheme(themes1),
            step2 = pickFirstUsableTheme(themes2),
            step3 = pickFirstUsableTheme(themes3)
        )
    }

    /**
     * random() throws NoSuchElementException when no theme passes the predicate, so every step
     * list needs at least one usable theme. The pick is random among usable themes, so repeated
     * runs can differ.
     */
    private fun pickFirstUsableTheme(themes: List<MagicianTheme>): DefaultThemeRow? {
        return magicianThemeToThemeRowMapper.map(
            themes.filter(canUseMagicianThemePredicate::apply).random()
        )
    }
}
