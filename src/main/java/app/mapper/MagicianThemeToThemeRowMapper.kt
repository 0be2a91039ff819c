/*
 * Turns a stored magician theme into a default theme row. It dispatches on the stored type value
 * to the matching catalog and looks the theme id up there. An unknown type or an unknown id gives
 * null. Only hero and location themes can get a hidden detailed title, which story generation
 * prefers over the plain title.
 */
package app.mapper

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.magician.Gender
import app.magician.HeroType
import app.magician.MagicianHero
import app.magician.MagicianLocation
import app.magician.MagicianObject
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.MagicianType
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow

class MagicianThemeToThemeRowMapper(
    private val magicianHeroToDetailedHeroMapper: Mapper<Int, Int?>,
    private val magicianLocationToDetailedLocationMapper: Mapper<Int, Int?>
) : Mapper<MagicianTheme, DefaultThemeRow?> {

    /**
     * Copies the fields shared by every theme type (id, gender, cost, gift), so each branch
     * supplies only the title, drawable and detailed title.
     */
    private fun MagicianTheme.toDefaultRow(
        @StringRes title: Int,
        @DrawableRes drawableId: Int,
        @StringRes hiddenDetailedTitle: Int?
    ) = DefaultThemeRow(
        id = id,
        title = title,
        drawableId = drawableId,
        gender = Gender.fromValue(value = gender),
        cost = CostType.fromIndex(rawValue = cost),
        gift = gift,
        hiddenDetailedTitle = hiddenDetailedTitle
    )

    /**
     * Branches compare raw stored type values in order. The first match wins, and any other value
     * falls through to null.
     */
    override fun map(arg: MagicianTheme): DefaultThemeRow? = when {
        arg.type == MagicianType.HERO.rawValue -> {
            // The hero detailed-title mapper is keyed by the hero's title resource and gives null
            // when there is no detailed variant.
            MagicianHero.findById(id = arg.id)?.let {
                arg.toDefaultRow(
                    title = it.titleRes,
                    drawableId = it.drawableRes,
                    hiddenDetailedTitle = magicianHeroToDetailedHeroMapper.map(arg = it.titleRes)
                )
            }
        }
        // Location themes resolve their detailed title from the location's title resource through
        // the injected location mapper.
        arg.type == MagicianType.LOCATION.rawValue -> {
            MagicianLocation.findById(id = arg.id)?.let {
                arg.toDefaultRow(
                    title = it.getTitleResId(),
                    drawableId = it.getDrawableResId(),
                    hiddenDetailedTitle = magicianLocationToDetailedLocationMapper.map(arg = it.getTitleResId())
                )
            }
        }
        // Object themes never carry a detailed title.
        arg.type == MagicianType.OBJECT.rawValue -> {
            MagicianObject.findById(id = arg.id)?.let {
                arg.toDefaultRow(
                    title = it.getTitleResId(),
                    drawableId = it.getDrawableResId(),
                    hiddenDetailedTitle = null
                )
            }
        }
        // For custom hero themes the theme id selects a HeroType, not a stored hero record, and no
        // detailed title is set.
        arg.type == MagicianType.CUSTOM_HERO.rawValue -> {
            HeroType.fromId(value = arg.id)?.let {
                arg.toDefaultRow(
                    title = it.titleRes,
                    drawableId = it.drawableRes,
                    hiddenDetailedTitle = null
                )
            }
        }
        else -> null
    }
}
