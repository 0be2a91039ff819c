package hero.summary

import com.bridano.lorvirio.models.enums.HeroCharacter

interface HeroSummaryView {
    /** Shows the sections that the hero data filled so far. */
    fun showHeroData()
    /** Opens the hero-type list. */
    fun showTypes()
    fun showError(error: String)
    fun showCharacters(characters: List<HeroCharacter>)
    fun showHeroSaved(heroId: String)
}
