/*
 * Builds theme rows from the custom-hero themes the repository returns for a given Gender. Each
 * theme is mapped, and null results are dropped. The list keeps repository order and may be
 * shorter than the repository's, or empty.
 */
package com.bridano.lorvirio.usecases

import app.magician.Gender
import app.mapper.Mapper
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import usecase.BlockingUseCase
import kotlinx.coroutines.CoroutineDispatcher
import repository.ThemeRepository

internal class GetFilteredThemeRowsUseCase(
    private val themeRepository: ThemeRepository,
    private val magicianThemeToThemeRowMapper: Mapper<MagicianTheme, ThemeRow.ImageThemeRow.DefaultThemeRow?>,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<Gender, List<ThemeRow>>(dispatcher) {

    override fun run(arg: Gender): List<ThemeRow> {
        val result = mutableListOf<ThemeRow>()
        // The Gender argument goes straight to the repository; no further filtering happens here.
        themeRepository.getCustomHeroThemes(arg).forEach {
            val themeRow = magicianThemeToThemeRowMapper.map(it)
            if (themeRow != null) {
                result.add(themeRow)
            }
        }

        return result
    }
}
