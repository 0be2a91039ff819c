package hero.summary

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridano.lorvirio.R

/** The hero summary's actions in res/xml/hero_graph.xml, written by hand in place of Safe-Args output. */
object HeroSummaryFragmentDirections {
    fun actionFragmentHeroToType(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_hero_to_type)
    fun actionFragmentHeroToCharacter(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_hero_to_character)
}
