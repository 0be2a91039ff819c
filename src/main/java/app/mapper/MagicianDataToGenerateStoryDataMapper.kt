/*
 * Turns the chosen magician steps into the text fields of a story-generation request, resolving
 * string resources through the given Resources.
 */
package app.mapper

import android.content.res.Resources
import app.magician.Gender
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.CustomHeroThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow
import com.bridano.lorvirio.sync.models.GenerateStoryData

class MagicianDataToGenerateStoryDataMapper(
    private val resources: Resources
) : Mapper<MagicianData, GenerateStoryData> {

    /**
     * Default rows prefer their hidden detailed title over the plain title, and custom hero rows
     * use their name. A null step or any other row type throws UnsupportedOperationException, so
     * all three steps must be set.
     */
    private fun resolveTitle(
        row: ThemeRow?
    ) = when (row) {
        is DefaultThemeRow -> resources.getString(
            row.hiddenDetailedTitle ?: row.title
        )
        is CustomHeroThemeRow -> row.name
        else -> throw UnsupportedOperationException()
    }

    override fun map(arg: MagicianData): GenerateStoryData {
        // A missing first step counts as NO_MATTER. Only FEMALE or MALE is sent as a gender title,
        // so NO_MATTER yields a null heroGender.
        val heroGender = arg.step1?.gender ?: Gender.NO_MATTER
        return GenerateStoryData(
            hero = resolveTitle(row = arg.step1),
            heroGender = heroGender
                .takeIf { listOf(Gender.FEMALE, Gender.MALE).contains(element = it) }
                ?.let { resources.getString(it.titleRes) },
            location = resolveTitle(row = arg.step2),
            funnyObject = resolveTitle(row = arg.step3),
            customHeroData = (arg.step1 as? CustomHeroThemeRow)?.run {
                // Custom hero details are sent only when step one is a custom hero row. Its
                // character title is chosen using the gender resolved above.
                GenerateStoryData.CustomHeroData(
                    character = resources.getString(character.title(gender = heroGender)),
                    type = resources.getString(type.titleRes)
                )
            }
        )
    }
}
