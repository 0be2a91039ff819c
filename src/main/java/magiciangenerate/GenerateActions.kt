package magiciangenerate

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridano.lorvirio.R

/** The generate step's action in the magician graph (res/xml/magician_graph.xml), written by hand. */
object GenerateActions {
    fun actionFragmentMagicianGenerateToLoading(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_magician_generate_to_loading)
}
