package app.magician.ui

import android.graphics.Point
import app.ui.base.Sink
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.CustomHeroThemeRow
import ui.dialogs.TutorialStep

/**
 * The presenter of a magician step's theme list; it receives the step's ThemeListener as a Sink.
 */
interface ThemeContract : Sink<ThemeListener> {

  fun selectTheme(id: String)
  fun showThemes()
  fun showPaywall(tutorialStep: TutorialStep)
  fun setLoading(loading: Boolean)
  fun showRowMenu(row: ThemeRow.ImageThemeRow, point: Point)
  fun showHeroDetails(heroId: String)
  fun start()
  fun stop()
  fun dismissHero(row: CustomHeroThemeRow)
}
