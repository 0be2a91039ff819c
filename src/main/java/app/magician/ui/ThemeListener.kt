/*
 * The callbacks a theme screen receives: loaded rows, theme clicks with a screen point, gifted or
 * locked default themes, hero-limit warnings, a title as an Int, hero deletion, and the request to
 * open the hero screen.
 */
package app.magician.ui

import android.graphics.Point
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.CustomHeroThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow

interface ThemeListener {
  fun onThemeClicked(themeRow: ImageThemeRow, point: Point)
  fun showGiftedTheme(theme: DefaultThemeRow)
  fun showLockedTheme(themeRow: DefaultThemeRow)
  fun onThemesLoaded(themes: List<ThemeRow>)
  fun showTooManyHeroes()
  fun showTitle(title: Int)
  fun openHeroScreen()
  fun showTooManyPremiumHeroes()
  fun onHeroDeleted(row: CustomHeroThemeRow)
}
