/*
 * First screen of the magician tutorial. It marks STEP_1 as the current step before the inherited
 * view is created. It advances along the generated Step1-to-Step2 navigation action, passing its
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
import magician.Step1FragmentDirections

class Step1Fragment : MagicianFragment() {

    override fun navigateToNext() {
        // The destination id is passed alongside the action, so the base navigate gets both where
        // the user is and where to go.
        navigate(R.id.step1Fragment, Step1FragmentDirections.actionFragmentMagicianStep1ToStep2())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This is set before super.onCreateView, so view creation in the base fragment already
        // sees STEP_1.
        setCurrentStep(TutorialStep.STEP_1)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

}
