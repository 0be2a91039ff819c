/*
 * Presenter contract for choosing a hero type that receives its HeroTypeView by acting as a Sink.
 */
package app.hero.type

import app.magician.Gender
import app.ui.base.Sink
import com.bridano.lorvirio.scenes.magician.models.ThemeRow

interface HeroTypeContract : Sink<HeroTypeView> {
    fun onThemeRowSelected(row: ThemeRow.ImageThemeRow.DefaultThemeRow)

    fun start()
    fun stop()
    var gender: Gender
}
