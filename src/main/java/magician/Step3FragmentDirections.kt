package magician

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bridano.lorvirio.R

/** Step 3's action in the magician graph (res/xml/magician_graph.xml), written by hand in place of Safe-Args output. */
object Step3FragmentDirections {
    fun actionFragmentMagicianStep3ToGenerate(): NavDirections = ActionOnlyNavDirections(R.id.action_fragment_magician_step3_to_generate)
}
