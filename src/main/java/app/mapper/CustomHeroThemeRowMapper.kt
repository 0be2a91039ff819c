/*
 * Converts a stored custom hero into a theme row, decoding its stored gender, type and character
 * values into enums through each enum's own lookup.
 */
package app.mapper

import com.bridano.lorvirio.models.database.Hero
import com.bridano.lorvirio.models.enums.HeroCharacter
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.CustomHeroThemeRow
import app.magician.Gender
import app.magician.HeroType

class CustomHeroThemeRowMapper : Mapper<Hero, CustomHeroThemeRow> {

    override fun map(arg: Hero) = CustomHeroThemeRow(
        id = arg.id,
        name = arg.name,
        gender = Gender.fromValue(value = arg.gender),
        type = HeroType.fromValue(value = arg.type),
        character = HeroCharacter.fromIndex(rawValue = arg.character)
    )
}
