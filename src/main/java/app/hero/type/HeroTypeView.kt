package app.hero.type

import app.magician.HeroType
import com.bridano.lorvirio.scenes.magician.models.ThemeRow

interface HeroTypeView {

    fun showRows(rows: List<ThemeRow>)

    /**
     * Called instead of selectHeroType when the predicate rejects the row.
     */
    fun showUnavailableRow(row: ThemeRow.ImageThemeRow.DefaultThemeRow)

    fun selectHeroType(type: HeroType)
}
