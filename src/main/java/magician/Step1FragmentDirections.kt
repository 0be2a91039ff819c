package magician

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridano.lorvirio.R

/** Step 1's action in the magician graph (res/xml/magician_graph.xml), written by hand in place of Safe-Args output. */
object Step1FragmentDirections {
    fun actionFragmentMagicianStep1ToStep2(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_magician_step1_to_step2)
}
