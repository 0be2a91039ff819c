/*
 * Second screen of the magician tutorial. It marks STEP_2 as the current step before the inherited
 * view is created. It advances along the generated Step2-to-Step3 navigation action, passing its
 * own destination id.
 */
package com.bridano.lorvirio.scenes.magician.step

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bridano.lorvirio.R
import ui.dialogs.TutorialStep
import app.magician.ui.MagicianFragment
import magician.Step2FragmentDirections

class Step2Fragment : MagicianFragment() {

    override fun navigateToNext() {
        // The destination id is passed alongside the action, so the base navigate gets both where
        // the user is and where to go.
        navigate(R.id.step2Fragment, Step2FragmentDirections.actionFragmentMagicianStep2ToStep3())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This is set before super.onCreateView, so view creation in the base fragment already
        // sees STEP_2.
        setCurrentStep(TutorialStep.STEP_2)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

}
