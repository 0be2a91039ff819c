/*
 * Loads the three magician steps saved on a book, found by book id, and maps each stored theme id
 * into a theme row. A book that is not found gives null.
 */
package app.mapper

import app.domain.ModelResolver
import com.bridano.lorvirio.models.database.Hero
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.CustomHeroThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow

class MagicianDataMapper(
    private val modelResolver: ModelResolver,
    private val magicianThemeToThemeRowMapper: Mapper<MagicianTheme, DefaultThemeRow?>,
    private val customHeroToThemeRowMapper: Mapper<Hero, CustomHeroThemeRow>
) : Mapper<String, MagicianData?> {

    override fun map(arg: String): MagicianData? = modelResolver.let {
        // Inside run, book properties are in scope, while it still refers to the model resolver.
        it.getBook(id = arg)?.run {
            MagicianData(
                step1 = if (usedCustomHero) {
                    it.getHero(id = heroMagicianThemeId)?.let(customHeroToThemeRowMapper::map)
                } else {
                    it.getMagicianTheme(id = heroMagicianThemeId)?.let(magicianThemeToThemeRowMapper::map)
                },
                step2 = it.getMagicianTheme(id = locationMagicianThemeId)
                    ?.let(magicianThemeToThemeRowMapper::map),
                step3 = it.getMagicianTheme(id = objectMagicianThemeId)
                    ?.let(magicianThemeToThemeRowMapper::map)
            )
        }
    }
}
