/*
 * What the hero summary screen calls: lifecycle steps, the two section taps, and saving the hero.
 */
package hero.summary

import com.bridano.lorvirio.scenes.book.models.HeroData

interface HeroSummaryPresenter {
    fun attachView(view: HeroSummaryView)
    fun start()
    fun stop()
    /** The hero-type section was tapped. */
    fun onTypeClick()
    fun onCharacterClick()
    fun validateHero(data: HeroData)
}
