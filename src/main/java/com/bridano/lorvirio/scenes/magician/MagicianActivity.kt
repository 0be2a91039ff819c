/*
 * Runs a multi-step flow hosted by a NavController, where the toolbar's up button, a menu exit
 * item and the back button all act on the nav graph. Arriving at step screens 1 to 3 clears that
 * step's stored data in the activity's MagicianViewModel, and arriving at step 6 fades the
 * selection panel out. Step fragments call playTransition to fly a Lottie view from a point to the
 * selection panel's slot for their step, after which the selected image is shown and the fragment
 * moves on. The companion reads and writes a generating flag and a MagicianData parcel on Intents
 * under fixed keys. The Koin-injected LifecycleController is attached and started in onCreate and
 * stopped in onDestroy.
 */
package com.bridano.lorvirio.scenes.magician

import app.ui.base.BaseActivity
import presentation.ControlledView
import presentation.LifecycleController

import app.dialog.DialogBuilder
import app.extensions.fadeInOrOut
import app.magician.ui.MagicianFragment
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.MagicianViewModel
import com.bridano.lorvirio.scenes.magician.selection.SelectionFragment
import com.bridano.lorvirio.utils.addMenu
import ui.dialogs.MessageDialogs
import ui.dialogs.TutorialStep

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.animation.AccelerateInterpolator

import androidx.activity.addCallback
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.setupActionBarWithNavController

import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MagicianActivity : BaseActivity(), ControlledView {

    /**
     * Being a KoinComponent lets createIntent fetch a Context from Koin instead of taking one as a
     * parameter.
     */
    companion object MagicianIntents : KoinComponent {

        /**
         * Returns false when the extra was never put.
         */
        fun Intent.isGenerating(): Boolean {
            return getBooleanExtra("com.bridano.lorvirio.KEY_IS_GENERATING", false)
        }

        /**
         * API 33 and above use the typed lookup; older versions read an untyped Parcelable and
         * safe-cast it, so a parcel of another type gives null instead of throwing.
         */
        fun Intent.getMagicianData(): MagicianData? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                getParcelableExtra("com.bridano.lorvirio.KEY_MAGICIAN_DATA", MagicianData::class.java)
            else
                getParcelableExtra<Parcelable>("com.bridano.lorvirio.KEY_MAGICIAN_DATA") as? MagicianData
        }

        fun createIntent(): Intent {
            return Intent(get<Context>(), MagicianActivity::class.java)
        }

        /**
         * Returns the same Intent so calls chain, e.g.
         * createIntent().putGenerating(true).putMagicianData(data).
         */
        fun Intent.putGenerating(value: Boolean): Intent =
            putExtra("com.bridano.lorvirio.KEY_IS_GENERATING", value)

        fun Intent.putMagicianData(value: MagicianData): Intent =
            putExtra("com.bridano.lorvirio.KEY_MAGICIAN_DATA", value)
    }

    /**
     * Null when the layout has no SelectionFragment at that id; every use goes through ?. so
     * showing, hiding and transitions then do nothing.
     */
    private var selectionFragment: SelectionFragment? = null

    private lateinit var navController: NavController

    private lateinit var selectionViewModel: MagicianViewModel

    private lateinit var transitionLottie: LottieAnimationView

    /**
     * Resolved lazily on first access; getLifecycleController hands out this same instance.
     */
    private val controller: LifecycleController by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magician)
        setTitle(null)
        // Scoped to this activity, so the same view model instance survives configuration changes.
        selectionViewModel = ViewModelProvider(this).get(MagicianViewModel::class.java)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        transitionLottie = findViewById(R.id.lottie_magician_transition)

        val selectionFragmentId = R.id.fragment_selection
        // Looked up by id, so this must run after setContentView.
        selectionFragment =
            supportFragmentManager.findFragmentById(selectionFragmentId) as? SelectionFragment

        val navHostFragment = findViewById<View>(R.id.magician_nav_host)
        navController = navHostFragment.findNavController()
        // Must follow setSupportActionBar, because it drives the support action bar's title and up
        // arrow.
        setupActionBarWithNavController(navController)

        // Only action_exit is consumed; returning false leaves other items to default handling.
        addMenu(R.menu.menu_magician) {
            when (it.itemId) {
                R.id.action_exit -> {
                    confirmExit { finish() }
                    true
                }

                else -> false
            }
        }
        // Replaces default back handling: on steps other than the first it pops one destination,
        // and with no current destination the screen closes.
        onBackPressedDispatcher.addCallback(this) {
            if (navController.currentDestination != null) {
                // Going back from the first step leaves the screen
                if (navController.currentDestination?.id == R.id.step1Fragment) {
                    finish()
                } else {
                    navController.popBackStack()
                }
            } else {
                finish()
            }
        }

        // The listener fires on every navigation, including backward moves, so returning from step
        // 3 to step 2 clears step2Data and discards what was chosen there. The null check avoids
        // emitting a redundant null to observers.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.step6Fragment -> {
                    hideSelectionView()
                }

                R.id.step3Fragment -> {
                    if (selectionViewModel.step3Data.value != null) {
                        selectionViewModel.step3Data.value = null
                    }
                }

                R.id.step2Fragment -> {
                    if (selectionViewModel.step2Data.value != null) {
                        selectionViewModel.step2Data.value = null
                    }
                }

                R.id.step1Fragment -> {
                    if (selectionViewModel.step1Data.value != null) {
                        selectionViewModel.step1Data.value = null
                    }
                }
            }
        }
        // attachView comes before start so the controller already has its view when it starts.
        getLifecycleController().attachView(this)
        getLifecycleController().start()
    }

    override fun onDestroy() {
        super.onDestroy()
        getLifecycleController().stop()
    }

    private fun confirmExit(onExit: () -> Unit) {
        // onExit is passed as the dialog's callback, so the caller's action runs only through that
        // callback.
        MessageDialogs.showGenericErrorDialog(this) { onExit() }
    }

    override fun getLifecycleController(): LifecycleController = controller

    /**
     * On step 6 with the intent's generating flag set, up navigation is deferred to the dialog
     * callback, which navigates up and fades the selection panel back in; false is returned
     * meanwhile. In every other case navigateUp runs at once.
     */
    override fun onSupportNavigateUp(): Boolean {
        val currentDestination = navController.currentDestination
        if (currentDestination?.id == R.id.step6Fragment) {
            val generating = intent.isGenerating()
            if (generating) {
                confirmExit {
                    navController.navigateUp()
                    showSelectionView()
                }
                return false
            }
        }
        return navController.navigateUp()
    }

    /**
     * Fulfils ControlledView by showing the generating error with a single OK button.
     */
    override fun showErrorDialog() {
        DialogBuilder(this, 1)
            .setTitleRes(R.string.common_error)
            .setMessageRes(R.string.generating_error)
            .setButton1(R.string.ok)
            .show()
    }

    private fun hideSelectionView() {
        // Does nothing when the fragment or its view is null.
        selectionFragment?.view?.fadeInOrOut(false)
    }

    fun showSelectionView() {
        selectionFragment?.view?.fadeInOrOut(true)
    }

    fun playTransition(
        stepFragment: MagicianFragment,
        point: Point,
        currentStep: TutorialStep
    ) {
        // Without the selection fragment or a location for this step, nothing plays and
        // stepFragment.navigateToNext is never called.
        val endPosition = selectionFragment?.getStepLocation(currentStep) ?: return
        // The view is placed at the start point and its animation restarted before it is made
        // visible, so it does not flash at an old position or frame.
        transitionLottie.x = point.x.toFloat()
        transitionLottie.y = point.y.toFloat()
        transitionLottie.frame = 0
        transitionLottie.playAnimation()
        // Set after playAnimation, so the repeat count applies to the run already started.
        transitionLottie.repeatCount = 2
        transitionLottie.visibility = View.VISIBLE

        // Both axes use AccelerateInterpolator and share the set's duration, so they advance by
        // the same fraction each frame. The view therefore moves in a straight line to
        // endPosition, starting slowly and speeding up.
        val translationX = ObjectAnimator.ofFloat(
            transitionLottie,
            View.TRANSLATION_X,
            point.x.toFloat(),
            endPosition.x.toFloat()
        )
        translationX.interpolator = AccelerateInterpolator()
        val translationY = ObjectAnimator.ofFloat(
            transitionLottie,
            View.TRANSLATION_Y,
            point.y.toFloat(),
            endPosition.y.toFloat()
        )
        translationY.interpolator = AccelerateInterpolator()
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(translationX, translationY)
        // Duration is read from an integer resource and used in milliseconds.
        animatorSet.duration = resources.getInteger(R.integer.default_animation_duration).toLong()
        animatorSet.start()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            // Android also calls onAnimationEnd after a cancel, so the image is shown and the next
            // screen opened in that case too.
            override fun onAnimationEnd(animator: Animator) {
                // Order matters here: the image appears in the panel and the flying view is
                // removed before the step fragment navigates away.
                selectionFragment?.showSelectedImage(currentStep)
                transitionLottie.visibility = View.GONE
                stepFragment.navigateToNext()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }
}
