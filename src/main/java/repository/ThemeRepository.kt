package repository

import app.magician.Gender
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.MagicianType

/**
 * The magician themes: the object, location and hero lists of the three steps, the custom hero
 * themes of a gender, a paid theme of a type not gifted yet, and the gifting of a theme by its id.
 */
interface ThemeRepository {
    val objectThemes: List<MagicianTheme>
    val locationThemes: List<MagicianTheme>
    val heroThemes: List<MagicianTheme>
    fun getTheme(type: MagicianType): MagicianTheme?
    fun getCustomHeroThemes(gender: Gender): List<MagicianTheme>
    fun giftTheme(id: String): MagicianTheme?
}
