/*
 * Assembles the hero list: the user's custom heroes mapped to rows, followed by the built-in hero
 * themes. The layout depends on whether any custom heroes exist. The built-in themes are always
 * appended through appendDefaultThemes, which drops any the mapper turns into null.
 */
package com.bridano.lorvirio.usecases

import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.Hero
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import app.mapper.Mapper
import usecase.BlockingUseCase
import kotlinx.coroutines.CoroutineDispatcher
import repository.CustomHeroRepository
import repository.ThemeRepository

internal class GetHeroThemeRowsUseCase(
    private val customHeroRepository: CustomHeroRepository,
    private val themeRepository: ThemeRepository,
    private val customHeroToThemeRowMapper: Mapper<Hero, ThemeRow.ImageThemeRow.CustomHeroThemeRow>,
    private val magicianThemeToThemeRowMapper: Mapper<MagicianTheme, ThemeRow.ImageThemeRow.DefaultThemeRow?>,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<Nothing?, List<ThemeRow>>(dispatcher) {

    override fun run(arg: Nothing?): List<ThemeRow> {
        val returnList = mutableListOf<ThemeRow>()
        val myHeroes = customHeroRepository.getAllHeroes()
            .map { customHeroToThemeRowMapper.map(it) }

        // With no custom heroes, the list is just the add row and the built-in themes, with no
        // section headers. For example, zero heroes and three mappable themes give four rows.
        if (myHeroes.isEmpty()) {
            returnList.add(ThemeRow.AddThemeRow)
            appendDefaultThemes(returnList)
        } else {
            // Otherwise the order is: header, add row, heroes, second header, built-in themes. Two
            // heroes and three themes give eight rows.
            returnList.add(ThemeRow.SectionThemeRow(R.string.word_my_heroes))
            returnList.add(ThemeRow.AddThemeRow)
            returnList.addAll(myHeroes)
            returnList.add(ThemeRow.SectionThemeRow(R.string.heroes))
            appendDefaultThemes(returnList)
        }

        return returnList
    }

    private fun appendDefaultThemes(themeList: MutableList<ThemeRow>) {
        themeList.addAll(
            themeRepository.heroThemes.mapNotNull {
                magicianThemeToThemeRowMapper.map(it)
            }
        )
    }
}
