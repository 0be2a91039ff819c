/*
 * Shows the magician loading screen, fades it in and wires an embedded LoadingFragment to the view
 * model. On view creation it reads magician data from the activity intent. With data, it hands
 * that data and any previous book id to the view model and starts it; without data, it finishes
 * the activity. Connection error results from the LoadingFragment become exit dialogs. While the
 * intent marks generation as running, a back press first shows a generic error dialog. A saved
 * book opens the book screen and ends this activity.
 */
package com.bridano.lorvirio.scenes.magician.loading

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.book.BookActivity
import com.bridano.lorvirio.scenes.loading.LoadingFragment
import com.bridano.lorvirio.scenes.magician.MagicianActivity
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.getMagicianData
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.isGenerating
import com.bridano.lorvirio.utils.setNavigationBarColor
import app.dialog.DialogBuilder
import ui.dialogs.MessageDialogs
import app.extensions.getBookIdOrNull
import app.extensions.popBackOrFinish
import magician.loading.MagicianLoadingListener
import magician.loading.MagicianLoadingContract
import org.koin.android.ext.android.get

class MagicianLoadingFragment : Fragment(), MagicianLoadingListener {

    private lateinit var rootView: ConstraintLayout
    val viewModel: MagicianLoadingContract by lazy { get() }

    /**
     * Enabled from creation and registered against viewLifecycleOwner in onCreateView, so it is
     * removed along with the view.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            activity?.let {
                // A null intent or a missing flag counts as not generating, so the back press
                // proceeds at once.
                val generating = it.intent?.isGenerating() == true
                if (generating) {
                    MessageDialogs.showGenericErrorDialog(it) {
                        finishLoading()
                    }
                } else {
                    finishLoading()
                }
            }
        }

        private fun finishLoading() {
            proceedAfterLoading()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_magician_loading, container, false) as ConstraintLayout

        // Animate
        animateFadeIn()

        // Remove Title
        activity?.let {
            it.title = null
            it.onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val loadingFragment = childFragmentManager.findFragmentById(R.id.fragment_container) as? LoadingFragment
        loadingFragment?.run {
            // Setup
            onStartGeneratingListener = { viewModel.onStartGenerating() }
            connectionErrorHandler = { success -> onLoadingResult(success) }
        }

        // Registers this fragment as the listener so that onBookSaved can be delivered to it.
        viewModel.accept(this)

        // Get Input Info
        activity?.intent?.run {
            getMagicianData()?.let { data ->
                viewModel.data = data
                viewModel.previousBookId = activity?.intent?.getBookIdOrNull()
                viewModel.start()
                activity?.setNavigationBarColor(2131099697)
                // This is a non-local return out of onViewCreated from the inline run and let, so
                // the finish call below is reached only when the intent or its magician data is
                // missing.
                return
            }
        }

        // Finish
        activity?.finish()
    }


    // Extra
    private fun animateFadeIn() {
        // Alpha is set to zero first so the view stays hidden during the 300 ms start delay; it
        // becomes fully visible 600 ms after start.
        rootView.alpha = 0f
        val objectAnimator = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0f, 1f)
        AnimatorSet().apply {
            playTogether(objectAnimator)
            duration = 300
            startDelay = 300
        }.start()
    }

    // Methods
    private fun onLoadingResult(success: Boolean) {
        // A true result shows the timeout message, and its exit button goes back one step; a false
        // result shows the general error, and its exit button finishes the activity.
        if (success) {
            showError(R.string.dialog_magician_error_timeout_message, finishOnClick = false)
        } else {
            showError(R.string.dialog_magician_error_message, finishOnClick = true)
        }
    }

    private fun showError(messageRes: Int, finishOnClick: Boolean) {
        activity?.let {
            DialogBuilder(it)
                .setTitleRes(R.string.generic_error_dialog_title)
                .setMessageRes(messageRes)
                .setButton4(R.string.generic_error_dialog_action_exit) { view ->
                    if (finishOnClick) {
                        it.finish()
                    } else {
                        popBackOrFinish()
                    }
                }
                .show()
        }
    }

    /**
     * Pops back or finishes, then asks the host to show its selection view; that second step is
     * skipped if the host is not a MagicianActivity.
     */
    private fun proceedAfterLoading() {
        popBackOrFinish()
        (activity as? MagicianActivity)?.showSelectionView()
    }

    /**
     * Opens the saved book with the gift animation, then finishes this activity so that back does
     * not return to loading.
     */
    override fun onBookSaved(bookId: String) {
        startActivity(BookActivity.FACTORY.createIntent(bookId, withGiftAnimation = true))
        activity?.finish()
    }
}
