package magician

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridano.lorvirio.R

/** Step 2's action in the magician graph (res/xml/magician_graph.xml), written by hand in place of Safe-Args output. */
object Step2FragmentDirections {
    fun actionFragmentMagicianStep2ToStep3(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_magician_step2_to_step3)
}
