/*
 * Checks the magician navigation graph by inflating it into a NavController and then firing each
 * step's generated action through navigateIfAt, asserting the current destination after each call.
 * A local navigator registered under the name "fragment" creates and moves to the graph's fragment
 * destinations without building any fragment. The test expects an action to move the controller
 * only when navigateIfAt's first argument is the destination the controller is already on.
 */
package screens

import android.app.Application
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import org.robolectric.RuntimeEnvironment
import app.extensions.navigateIfAt
import com.bridano.lorvirio.R
import magician.Step1FragmentDirections
import magician.Step2FragmentDirections
import magician.Step3FragmentDirections
import magiciangenerate.GenerateActions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The magician's steps follow one another through its graph: hero, location, object, generate, loading. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MagicianStepsTest {

    // Stands for the fragment navigator: it only moves the controller to the destination.
    @Navigator.Name("fragment")
    private class StepNavigator : Navigator<NavDestination>() {
        /**
         * Returning the destination tells NavController that the move happened, so that
         * destination becomes currentDestination.
         */
        override fun createDestination() = NavDestination(this)
        override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?) = destination
        override fun popBackStack() = true
    }

    @Test
    fun stepsGoInOrderAndOnlyFromTheirOwnStep() {
        val nav = NavController(RuntimeEnvironment.getApplication())
        // The navigator has to be registered before setGraph, because inflating the graph creates
        // each destination through the navigator registered for its type.
        nav.navigatorProvider.addNavigator(StepNavigator())
        nav.setGraph(R.xml.magician_graph)
        // The graph's start destination is step 1.
        assertEquals(R.id.step1Fragment, nav.currentDestination?.id)

        // A step's action fired from another step is ignored.
        nav.navigateIfAt(R.id.step2Fragment, Step2FragmentDirections.actionFragmentMagicianStep2ToStep3())
        // The mismatched call was dropped, so the controller is still on step 1.
        assertEquals(R.id.step1Fragment, nav.currentDestination?.id)

        nav.navigateIfAt(R.id.step1Fragment, Step1FragmentDirections.actionFragmentMagicianStep1ToStep2())
        assertEquals(R.id.step2Fragment, nav.currentDestination?.id)
        nav.navigateIfAt(R.id.step2Fragment, Step2FragmentDirections.actionFragmentMagicianStep2ToStep3())
        assertEquals(R.id.step3Fragment, nav.currentDestination?.id)
        nav.navigateIfAt(R.id.step3Fragment, Step3FragmentDirections.actionFragmentMagicianStep3ToGenerate())
        assertEquals(R.id.fragment_magician_generate, nav.currentDestination?.id)
        nav.navigateIfAt(R.id.fragment_magician_generate, GenerateActions.actionFragmentMagicianGenerateToLoading())
        // The loading action leads to step6Fragment.
        assertEquals(R.id.step6Fragment, nav.currentDestination?.id)
    }
}
