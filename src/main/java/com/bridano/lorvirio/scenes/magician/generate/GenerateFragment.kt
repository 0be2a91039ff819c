/*
 * Shows a screen with a generate button and a tappable animation, both of which bounce when
 * tapped. A button tap also asks the view model to generate and logs a click event. The view model
 * drives navigation back through the GenerateView interface by calling navigateToLoading. Views
 * are bound in onCreateView, the view model is attached and started in onViewCreated, and it is
 * stopped in onDestroyView.
 */
package com.bridano.lorvirio.scenes.magician.generate

import app.analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.utils.setNavigationBarColor
import com.google.android.material.button.MaterialButton
import app.extensions.bounceScale
import app.extensions.findNavController
import app.extensions.navigateIfAt
import magiciangenerate.GenerateActions
import magiciangenerate.GenerateView
import magiciangenerate.GenerateViewModel
import org.koin.android.ext.android.get

class GenerateFragment : Fragment(), GenerateView {

    private lateinit var rootView: ConstraintLayout
    private lateinit var button: MaterialButton
    private lateinit var animationView: LottieAnimationView
    /**
     * Resolved from Koin on first access and then reused, so view recreations keep the same view
     * model instance.
     */
    val viewModel: GenerateViewModel by lazy { get() }

    private fun onButtonClick(button: MaterialButton, fragment: GenerateFragment, view: View) {
        button.bounceScale()
        fragment.viewModel.generate()
        Analytics.DEFAULT.logEvent("magician_generate_click")
    }

    private fun onAnimationClick(animation: LottieAnimationView, view: View) {
        animation.bounceScale()
    }

    /**
     * Passes this screen's destination id along with the action, so the move is tied to leaving
     * the generate screen.
     */
    override fun navigateToLoading() {
        findNavController()?.navigateIfAt(
                R.id.fragment_magician_generate,
                GenerateActions.actionFragmentMagicianGenerateToLoading()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // cast throws if the layout root is not a ConstraintLayout.
        rootView = inflater.inflate(R.layout.fragment_magician_generate, container, false) as ConstraintLayout

        // Remove Title
        activity?.title = null
        activity?.setNavigationBarColor(R.color.colorPurpleDark1)

        button = rootView.findViewById(R.id.bt_generate)
        button.setOnClickListener { onButtonClick(button, this, it) }

        animationView = rootView.findViewById(R.id.animation)
        animationView.setOnClickListener { onAnimationClick(animationView, it) }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching before starting means the view model already has a view to call back once it
        // starts; the stop call in onDestroyView closes this pairing.
        viewModel.attachView(this)
        viewModel.start()

        // Bounce in animations
        button.bounceScale()
    }
}
