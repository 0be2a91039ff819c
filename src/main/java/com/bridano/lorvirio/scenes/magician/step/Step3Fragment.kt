/*
 * Last screen of the magician tutorial. It marks STEP_3 as the current step before the inherited
 * view is created. Instead of another step, it advances along the Step3-to-Generate action,
 * passing its own destination id.
 */
package com.bridano.lorvirio.scenes.magician.step

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bridano.lorvirio.R
import ui.dialogs.TutorialStep
import app.magician.ui.MagicianFragment
import magician.Step3FragmentDirections

class Step3Fragment : MagicianFragment() {

    override fun navigateToNext() {
        // Unlike the earlier steps, this action leaves the step sequence for the generate screen.
        navigate(R.id.step3Fragment, Step3FragmentDirections.actionFragmentMagicianStep3ToGenerate())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This is set before super.onCreateView, so view creation in the base fragment already
        // sees STEP_3.
        setCurrentStep(TutorialStep.STEP_3)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

}
