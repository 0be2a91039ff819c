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

  fun onThemeGifted(id: String)
  fun onAddHeroClicked()
  fun setCurrentStep(tutorialStep: TutorialStep)
  fun setSkipLoading(skip: Boolean)
  fun onImageRowClicked(row: ThemeRow.ImageThemeRow, point: Point)
  fun refreshData(heroId: String)
  fun start()
  fun stop()
  fun onDeleteHeroClick(row: CustomHeroThemeRow)
}
