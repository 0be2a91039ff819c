/*
 * Shows three card images for a tutorial-style magician scene, each tied to one step of an
 * activity-scoped MagicianViewModel. Each step's LiveData pushes a drawable id into the matching
 * ImageSlot, which only stores it, or clears the card when the id is null; the picture is loaded
 * only when showSelectedImage reveals that step. Observers are registered before the slots are
 * assigned, which works because LiveData delivers only once the view lifecycle is started. The
 * injected presenter is attached and started in onViewCreated and stopped in onDestroyView, so
 * each view instance gets one start and one stop.
 */
package com.bridano.lorvirio.scenes.magician.selection

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.extensions.bounceScale
import app.extensions.playWithCallback
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.magician.models.MagicianViewModel
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow
import com.squareup.picasso.Picasso
import dispatchers.AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mvp.SelectionPresenter
import mvp.SelectionView
import org.koin.android.ext.android.inject
import ui.dialogs.TutorialStep

open class SelectionFragment : Fragment(), SelectionView {

    private lateinit var selectionViewModel: MagicianViewModel
    // The app's shared loader: a loader built per fragment kept its own threads and cache for good.
    private val picasso: Picasso = Picasso.get()
    /**
     * Injected lazily by Koin, so it is first resolved at attachView in onViewCreated.
     */
    open val presenter: SelectionPresenter by inject()

    private lateinit var imageView1: ImageView
    private lateinit var imageAnimExplosion1: LottieAnimationView
    private lateinit var imageAnimPoof1: LottieAnimationView

    private lateinit var imageView2: ImageView
    private lateinit var imageAnimExplosion2: LottieAnimationView
    private lateinit var imageAnimPoof2: LottieAnimationView

    private lateinit var imageView3: ImageView
    private lateinit var imageAnimExplosion3: LottieAnimationView
    private lateinit var imageAnimPoof3: LottieAnimationView

    /**
     * Each slot groups one image with its explosion and poof animations; all three are rebuilt on
     * every onCreateView.
     */
    private lateinit var imageData1: ImageSlot
    private lateinit var imageData2: ImageSlot
    private lateinit var imageData3: ImageSlot

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_magician_selection, container, false).also {
            // Scoped to the activity so the step data is shared with whatever else in that
            // activity uses this model; throws if the fragment is detached.
            selectionViewModel = ViewModelProvider(
                activity ?: throw IllegalStateException("Cannot retrieve view model of type ${MagicianViewModel::class.java.simpleName}")
            ).get(MagicianViewModel::class.java)
            selectionViewModel.step1Data.observe(viewLifecycleOwner) { onImage1Changed(it) }
            selectionViewModel.step2Data.observe(viewLifecycleOwner) { onImage2Changed(it) }
            selectionViewModel.step3Data.observe(viewLifecycleOwner) { onImage3Changed(it) }

            imageView1 = setupImageView(it, R.id.imageSelection1)
            imageView2 = setupImageView(it, R.id.imageSelection2)
            imageView3 = setupImageView(it, R.id.imageSelection3)
            imageAnimExplosion1 = it.findViewById(R.id.anim_card_selection_1_explosion)
            imageAnimExplosion2 = it.findViewById(R.id.anim_card_selection_2_explosion)
            imageAnimExplosion3 = it.findViewById(R.id.anim_card_selection_3_explosion)
            imageAnimPoof1 = it.findViewById(R.id.anim_card_selection_1_poof)
            imageAnimPoof2 = it.findViewById(R.id.anim_card_selection_2_poof)
            imageAnimPoof3 = it.findViewById(R.id.anim_card_selection_3_poof)

            imageData1 = ImageSlot(imageView1, imageAnimExplosion1, imageAnimPoof1)
            imageData2 = ImageSlot(imageView2, imageAnimExplosion2, imageAnimPoof2)
            imageData3 = ImageSlot(imageView3, imageAnimExplosion3, imageAnimPoof3)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)
        presenter.start()
    }

    /**
     * Fills a two-element array with the chosen image's window coordinates and returns its
     * top-left corner, e.g. [120, 640] becomes Point(120, 640).
     */
    internal fun getStepLocation(currentStep: TutorialStep): Point {
        return IntArray(2).also {
            when (currentStep) {
                TutorialStep.STEP_1 -> imageView1
                TutorialStep.STEP_2 -> imageView2
                TutorialStep.STEP_3 -> imageView3
            }.getLocationInWindow(it)
        }.let {
            Point(it[0], it[1])
        }
    }

    /**
     * Steps 1 and 2 reveal their card at once; step 3 runs on the UI dispatcher so it can pause
     * between explosions.
     */
    internal fun showSelectedImage(currentStep: TutorialStep) {
        when (currentStep) {
            TutorialStep.STEP_1 -> imageData1.showImage(true)
            TutorialStep.STEP_2 -> imageData2.showImage(true)
            // Reveal the last card, then play the explosions one after another
            TutorialStep.STEP_3 -> CoroutineScope(AppDispatchers.ui).launch {
                imageData3.showImage(true)
                // Explosions fire about 200, 400 and 600 ms after the reveal, in the order card 2,
                // card 1, card 3.
                delay(200)
                imageData2.playExplosion()
                delay(200)
                imageData1.playExplosion()
                delay(200)
                imageData3.playExplosion()
            }
        }
    }

    /**
     * Starts the card empty so nothing shows before a reveal; a tap only plays the bounce.
     */
    private fun setupImageView(fragmentView: View, id: Int) =
        (fragmentView.findViewById(id) as ImageView).apply {
            setImageDrawable(null)
            setOnClickListener { onImageViewClick(it) }
        }

    /**
     * A null id clears the view; otherwise the resource is loaded and resized to 500 by 500
     * pixels.
     */
    private fun loadDrawable(view: ImageView, drawableId: Int?) {
        drawableId?.let {
            picasso
                .load(it)
                .resize(500, 500)
                .into(view)
        } ?: view.setImageDrawable(null)
    }

    private fun onImage1Changed(row: ImageThemeRow?) {
        imageData1.setDrawableId(row?.drawableId)
    }

    private fun onImage2Changed(row: ImageThemeRow?) {
        imageData2.setDrawableId(row?.drawableId)
    }

    private fun onImage3Changed(row: ImageThemeRow?) {
        imageData3.setDrawableId(row?.drawableId)
    }

    /**
     * Keeps the pending drawable id apart from what is on screen: an id is stored first and loaded
     * only when showImage(true) runs.
     */
    inner class ImageSlot(
        private val imageView: ImageView,
        private val animExplosion: LottieAnimationView,
        private val animPoof: LottieAnimationView,
        private var drawableId: Int? = null
    ) {
        fun playExplosion() {
            animExplosion.playWithCallback()
        }

        /**
         * The poof plays on both show and hide, so clearing a slot also animates.
         */
        fun showImage(show: Boolean) {
            animPoof.playWithCallback()
            // Hiding passes null, which clears the view but keeps the stored id for a later
            // reveal.
            loadDrawable(imageView, if (show) drawableId else null)
        }

        /**
         * A non-null id is only stored and stays hidden; a null id hides the card at once.
         */
        fun setDrawableId(drawableId: Int?) {
            this.drawableId = drawableId
            if (drawableId == null) {
                showImage(false)
            }
        }
    }

    /**
     * The click handler needs no fragment state, so it lives in the companion.
     */
    private companion object {

        private fun onImageViewClick(view: View) {
            view.bounceScale()
        }
    }
}
