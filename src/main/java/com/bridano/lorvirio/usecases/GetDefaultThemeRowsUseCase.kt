/*
 * Builds the default theme rows from the repository's location themes, running as a
 * BlockingUseCase on the injected dispatcher. Each theme goes through the mapper, so the result
 * keeps repository order, minus skipped themes.
 */
package com.bridano.lorvirio.usecases

import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import app.mapper.Mapper
import usecase.BlockingUseCase
import kotlinx.coroutines.CoroutineDispatcher
import repository.ThemeRepository

internal class GetDefaultThemeRowsUseCase(
    private val themeRepository: ThemeRepository,
    private val magicianThemeToThemeRowMapper: Mapper<MagicianTheme, ThemeRow.ImageThemeRow.DefaultThemeRow?>,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<Nothing?, List<ThemeRow>>(dispatcher) {

    override fun run(arg: Nothing?): List<ThemeRow> {
        val result = mutableListOf<ThemeRow>()
        themeRepository.locationThemes.forEach {
            val themeRow = magicianThemeToThemeRowMapper.map(it)
            // A null from the mapper means that theme has no row; it is skipped rather than
            // failing.
            if (themeRow != null) {
                result.add(themeRow)
            }
        }

        return result
    }
}
