/*
 * A loading screen that fills a progress bar, switches its title by the percentage reached, and
 * loops bubbles that fly into a cauldron. A main-thread Handler re-posts progressRunnable, which
 * adds one step per tick, reads speed and progressiveTitle on each tick, and stops posting once
 * the bar is full. The bubble views are bound through runWhenReady and must be bound before
 * startBubbles runs. Each AnimatedObject keeps its current AnimatorSet, so pausing and cancelling
 * can reach the set a bubble is running. Tapping a bubble fades it out, shows a floating "+1" and
 * reports to the presenter, which receives this view through accept before start.
 */
package com.bridano.lorvirio.scenes.loading

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Path
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.extensions.addIf
import app.extensions.applyColorFilter
import app.extensions.applyLayoutFlags
import app.extensions.bounceScale
import app.extensions.dpToPx
import app.extensions.randomInRange
import com.airbnb.lottie.LottieAnimationView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.loading.LoadingPresenter.GenerationResult
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.getMagicianData
import com.bridano.lorvirio.scenes.magician.MagicianActivity.MagicianIntents.putGenerating
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.utils.getWindowSize
import com.bridano.lorvirio.utils.runWhenReady
import com.bridano.lorvirio.utils.setNavigationBarColor
import com.google.android.material.progressindicator.LinearProgressIndicator
import kotlin.random.Random
import org.koin.android.ext.android.inject

class LoadingFragment : Fragment(), LoadingView {

    /**
     * Must be assigned before awaitGenerationResult is called, or reading the lateinit throws.
     */
    lateinit var onStartGeneratingListener: suspend () -> GenerationResult

    val presenter: LoadingPresenter by inject()

    /**
     * Bound to the main looper, so progressRunnable runs on the UI thread and can write to the
     * views; the same handler is used to post it and to remove it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Read on every tick, so a new value takes effect from the next post.
     */
    var speed = DEFAULT_SPEED
    /**
     * Read on every tick, so a replacement changes the title from the next tick on.
     */
    var progressiveTitle = DEFAULT_TITLE

    /**
     * No-op by default; showConnectionError passes its noConnectionError flag straight through.
     */
    var connectionErrorHandler: (Boolean) -> Unit = {}

    private lateinit var rootLayout: ConstraintLayout
    private lateinit var titleView: TextView
    private lateinit var progressBar: LinearProgressIndicator

    private lateinit var scoreView: TextView
    private lateinit var scoreConfettiLottie: LottieAnimationView
    private lateinit var imageBubble1: ImageView
    private lateinit var imageBubble2: ImageView
    private lateinit var splash1Lottie: LottieAnimationView
    private lateinit var imageBubble3: ImageView
    private lateinit var splash2Lottie: LottieAnimationView
    private lateinit var imageBubble4: ImageView
    private lateinit var splash3Lottie: LottieAnimationView
    private lateinit var cauldronLottie: LottieAnimationView
    private lateinit var instructionsView: TextView
    private lateinit var imageBubble5: ImageView
    private lateinit var imageBubble6: ImageView
    private lateinit var imageBubble7: ImageView
    private lateinit var imageBubble8: ImageView
    private lateinit var animatedObjects: List<AnimatedObject>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootLayout = inflater.inflate(R.layout.fragment_loading, container, false) as ConstraintLayout
        activity?.setTitle(null)
        val topSpacer = rootLayout.findViewById<ViewGroup>(R.id.topSpacer)
        topSpacer.applyLayoutFlags(useHeight = true)

        titleView = rootLayout.findViewById(R.id.titleView)

        instructionsView = rootLayout.findViewById(R.id.instructionsView)
        scoreView = rootLayout.findViewById(R.id.scoreView)
        scoreConfettiLottie = rootLayout.findViewById(R.id.scoreConfettiLottie)
        cauldronLottie = rootLayout.findViewById(R.id.cauldronLottie)
        splash1Lottie = rootLayout.findViewById(R.id.splash1Lottie)
        splash2Lottie = rootLayout.findViewById(R.id.splash2Lottie)
        splash3Lottie = rootLayout.findViewById(R.id.splash3Lottie)
        progressBar = rootLayout.findViewById(R.id.horizontalProgressBar)
        // 500 steps in total; at the default SLOW delay of 75 ms the bar fills in about 37.5 s, at
        // FAST (25 ms) in about 12.5 s.
        progressBar.max = 500
        // Posts the first tick; progressRunnable reposts itself from then on.
        startProgress()
        return rootLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the self-posting runnable and the self-restarting bubbles (cancelled without their
        // listeners, which would start them again) so they no longer write to the views of a
        // destroyed layout.
        handler.removeCallbacks(progressRunnable)
        if (::animatedObjects.isInitialized) animatedObjects.forEach { it.animatorSet?.removeAllListeners(); it.animatorSet?.cancel() }
        presenter.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        runWhenReady { bindBubbles(view) }
        // The presenter is given this view before start, so it has a view to call back as soon as
        // it starts.
        presenter.accept(this)
        presenter.start()
        activity?.setNavigationBarColor(R.color.colorGraySurface)
    }

    override fun setLoading(value: Boolean) {
        // Records the loading flag on the host activity's intent; with no activity or intent
        // nothing is written.
        activity?.intent?.also { intent -> intent.putGenerating(value) }
    }

    override fun showScore(score: String, playAnimation: Boolean) {
        scoreView.visibility = View.VISIBLE
        scoreView.text = score
        // Fading alpha leaves visibility as it is, so isVisible stays true and each later score
        // runs the fade again.
        if (instructionsView.isVisible) {
            ObjectAnimator.ofFloat(instructionsView, View.ALPHA, 0f).apply {
                interpolator = AccelerateInterpolator(1.5f)
                duration = 100
            }.start()
        }
        if (playAnimation) {
            scoreConfettiLottie.playAnimation()
        }
    }

    override fun showConnectionError(noConnectionError: Boolean) {
        scoreView.visibility = View.GONE

        // Requires startBubbles to have run, since animatedObjects is lateinit.
        animatedObjects.forEach { it.animatorSet?.pause() }
        handler.removeCallbacks(progressRunnable)
        connectionErrorHandler(noConnectionError)
    }

    /**
     * Bubbles 1–2 show the step1 image, 3–4 step2 and 5–6 step3, falling back to img_bubble_recipe
     * when the data or the row is null. Bubbles 7 and 8 keep the image from the layout and only
     * get the touch handler.
     */
    private fun bindBubbles(view: View) {
        imageBubble1 = view.findViewById<ImageView>(R.id.imageBubble1).apply {
            val row = activity?.intent?.getMagicianData()?.step1
            setBubbleImage(this, row)
        }
        imageBubble2 = view.findViewById<ImageView>(R.id.imageBubble2).apply {
            val row = activity?.intent?.getMagicianData()?.step1
            setBubbleImage(this, row)
        }
        imageBubble3 = view.findViewById<ImageView>(R.id.imageBubble3).apply {
            val row = activity?.intent?.getMagicianData()?.step2
            setBubbleImage(this, row)
        }
        imageBubble4 = view.findViewById<ImageView>(R.id.imageBubble4).apply {
            val row = activity?.intent?.getMagicianData()?.step2
            setBubbleImage(this, row)
        }
        imageBubble5 = view.findViewById<ImageView>(R.id.imageBubble5).apply {
            val row = activity?.intent?.getMagicianData()?.step3
            setBubbleImage(this, row)
        }
        imageBubble6 = view.findViewById<ImageView>(R.id.imageBubble6).apply {
            val row = activity?.intent?.getMagicianData()?.step3
            setBubbleImage(this, row)
        }
        imageBubble7 = view.findViewById<ImageView>(R.id.imageBubble7).apply {
            setBubbleTouchListener(this)
        }
        imageBubble8 = view.findViewById<ImageView>(R.id.imageBubble8).apply {
            setBubbleTouchListener(this)
        }
    }

    /**
     * Every bubble that gets an image also gets the tap handler here.
     */
    private fun setBubbleImage(bubble: ImageView, data: ThemeRow.ImageThemeRow?) {
        bubble.setImageResource(data?.drawableId ?: R.drawable.img_bubble_recipe)
        setBubbleTouchListener(bubble)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setBubbleTouchListener(bubble: ImageView) {
        // Only ACTION_DOWN on a bubble still visible counts as a hit; the tap fades it to 0, so it
        // can't score again until animateBubble sets its alpha back to 1 on the next loop.
        // performClick runs for every event, and its result decides whether the touch is consumed.
        bubble.setOnTouchListener { view, event ->
            if (bubble.alpha > 0.01 && event.action == MotionEvent.ACTION_DOWN) {
                bubble.bounceScale(false, true)
                ObjectAnimator.ofFloat(bubble, View.ALPHA, 0f).apply {
                    interpolator = AccelerateInterpolator(1.5f)
                    duration = 100
                }.start()
                // event.x is relative to the bubble, so adding bubble.x gives a position in the
                // parent; half the width is taken off and showPlusOne adds 40 dp more.
                showPlusOne(
                    (bubble.x + event.x) - bubble.width / 2,
                    bubble.y + event.y
                )
                presenter.increaseScore()
                presenter.restartSound()
            }
            bubble.performClick()
        }
    }

    private fun startProgress() = handler.post(progressRunnable)

    private val progressRunnable: Runnable = object : Runnable {

        // The step is added before the percentage is worked out, so the first tick shows 1/500 =
        // 0.2 %.
        override fun run() {
            progressBar.progress++
            val progress = progressBar.progress.toFloat() / progressBar.max * 100
            // Example: 150/500 gives 30 and keeps first; 155 gives 31 and switches to midTime; 380
            // gives 76 and switches to final. toInt truncates, so 151 (30.2 %) still shows first.
            val title = when (progress.toInt()) {
                in 0..30 -> progressiveTitle.first
                in 31..75 -> progressiveTitle.midTime
                else -> progressiveTitle.final
            }
            titleView.text = getString(title)
            when {
                // At the maximum the bar turns indeterminate and the runnable stops reposting, so
                // the loop ends by itself.
                progressBar.progress >= progressBar.max -> {
                    progressBar.isIndeterminate = true
                    handler.removeCallbacks(this)
                }
                else -> handler.postDelayed(this, speed.delay)
            }
        }
    }

    private fun showPlusOne(x: Float, y: Float) {
        // A throwaway label placed at the tap point; it floats 250 px up while scaling from 0.7 to
        // 1.2 and fading over 500 ms.
        val textView = TextView(context).apply {
            textSize = 45f
            text = "+1"
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            typeface = ResourcesCompat.getFont(requireContext(), R.font.jellee_roman)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.mintGreen))
            setShadowLayer(1.5f, -1f, 1f, ContextCompat.getColor(requireContext(), R.color.colorGrayDark))
            setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.bySplash))
            alpha = 0F
            this.x = x + 40.dpToPx()
            this.y = y
            alpha = 1F
        }
        rootLayout.addView(textView)
        val moveY = ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, textView.y, textView.y - 250).apply {
            interpolator = LinearInterpolator()
        }
        val scaleX = ObjectAnimator.ofFloat(textView, View.SCALE_X, 0.7f, 1.2f).apply {
            interpolator = LinearInterpolator()
        }
        val scaleY = ObjectAnimator.ofFloat(textView, View.SCALE_Y, 0.7f, 1.2f).apply {
            interpolator = LinearInterpolator()
        }
        val alpha = ObjectAnimator.ofFloat(textView, View.ALPHA, 1.3f, 0f).apply {
            interpolator = LinearInterpolator()
        }
        val animatorSet = AnimatorSet().apply {
            playTogether(moveY, scaleX, scaleY, alpha)
            duration = 500
        }
        animatorSet.start()
        // The view is removed from rootLayout when the set ends, so each tap leaves no view
        // behind.
        animatorSet.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                rootLayout.removeView(textView)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
    }

    /**
     * Suspends for as long as the assigned listener runs and returns its GenerationResult.
     */
    override suspend fun awaitGenerationResult() = onStartGeneratingListener()

    /**
     * Needs bindBubbles to have run, since every imageBubble is lateinit. The start delays stagger
     * the first flights about 400 ms apart: bubble 1 at 0, 4 at 450–650, 3 at 850–1050, 2 at
     * 1250–1450 and so on up to 8 at 2450–2650 ms. Random.nextLong leaves out the upper bound.
     * Splash views are shared: splash1 by bubbles 1, 2 and 7, splash2 by 4, 6 and 8, and splash3
     * by 3 and 5.
     */
    override fun startBubbles(withPremiumBubbles: Boolean) {
        val objects = ArrayList<AnimatedObject>()
        objects.add(AnimatedObject(imageBubble1, 0L, splash1Lottie))
        objects.add(
            AnimatedObject(
                bubble = imageBubble4,
                delay = Random.nextLong(450L, 650L),
                splash = splash2Lottie
            )
        )
        objects.add(
            AnimatedObject(
                bubble = imageBubble3,
                delay = Random.nextLong(850L, 1050L),
                splash = splash3Lottie
            )
        )
        objects.add(
            AnimatedObject(
                bubble = imageBubble2,
                delay = Random.nextLong(1250L, 1450L),
                splash = splash1Lottie
            )
        )
        // Bubbles 7 and 8 join the rotation only with premium bubbles. They fill the gaps between
        // the other slots.
        objects.addIf(
            withPremiumBubbles,
            AnimatedObject(
                bubble = imageBubble7,
                delay = Random.nextLong(1450L, 1650L),
                splash = splash1Lottie
            )
        )
        objects.add(
            AnimatedObject(
                bubble = imageBubble6,
                delay = Random.nextLong(1650L, 1850L),
                splash = splash2Lottie
            )
        )
        objects.add(
            AnimatedObject(
                bubble = imageBubble5,
                delay = Random.nextLong(2050L, 2250L),
                splash = splash3Lottie
            )
        )
        objects.addIf(
            withPremiumBubbles,
            AnimatedObject(
                bubble = imageBubble8,
                delay = Random.nextLong(2450L, 2650L),
                splash = splash2Lottie
            )
        )
        // Stored before the animations start, so showConnectionError and onDestroyView can reach
        // every bubble's set.
        animatedObjects = objects
        animatedObjects.forEach(::animateBubble)
    }

    /**
     * Builds one flight for a bubble: a quadratic curve from above the top edge, bent through a
     * control point high above the screen's centre, ending halfway down the cauldron. The bubble
     * turns and scales down while it moves, and the end listener starts the next flight.
     */
    private fun animateBubble(animatedObject: AnimatedObject) {
        animatedObject.bubble.visibility = View.VISIBLE

        val windowSize = activity?.getWindowSize()
        // Without an activity the size is 0 by 0, and the curve is then built around the origin.
        val windowWidth: Int = windowSize?.width ?: 0
        val windowHeight: Int = windowSize?.height ?: 0

        // park the bubble off screen until its animation starts
        animatedObject.bubble.x = -windowWidth.toFloat()
        animatedObject.bubble.y = -windowHeight.toFloat()
        animatedObject.bubble.alpha = 1f

        //BUILD PATH
        val start = Point(0, 0)
        //bring to side
        val direction = if (Random.nextBoolean()) 1 else -1
        start.x += direction * animatedObject.bubble.width
        start.x += direction * randomInRange(0, animatedObject.bubble.width)
        start.y -= animatedObject.bubble.height * 2
        start.y -= randomInRange(0, animatedObject.bubble.height)

        //CHECK OUT THAT CAULDRON!
        val mid = Point(0, 0)
        // With a 1080 px window and a 200 px bubble this is 540 − 100 = 440, then moved by up to
        // ±50.
        mid.x = (windowWidth / 2) - (animatedObject.bubble.width / 2)
        mid.x += randomInRange(-animatedObject.bubble.width / 4, animatedObject.bubble.width / 4)

        mid.y = cauldronLottie.y.toInt() + (cauldronLottie.height / 2) //halfway down the cauldron

        //fly high
        val midTop = Point(0, 0)
        // The control point leans the same way as the start and sits half a window height above
        // the top, so the bubble arcs upward before it drops.
        midTop.x = (windowWidth / 2) + direction * animatedObject.bubble.width / 2
        midTop.y = -(windowHeight / 2)

        // Each flight lasts 4.2–4.6 s; the end scale is 0.45–0.50 and the spin runs from a random
        // −20..20 angle to a random −180..180 angle.
        val duration = Random.nextLong(4200L, 4600L)
        val scale = (randomInRange(45, 50).toFloat() / 100)
        val rotation = randomInRange(-20, 20).toFloat()
        val path = Path().apply {
            moveTo(start.x.toFloat(), start.y.toFloat())
            quadTo(midTop.x.toFloat(), midTop.y.toFloat(), mid.x.toFloat(), mid.y.toFloat())
        }
        val moveAnimator = ObjectAnimator.ofFloat(
            animatedObject.bubble,
            View.X,
            View.Y,
            path
        ).apply {
            // Accelerating, so the bubble picks up speed as it nears the cauldron.
            interpolator = AccelerateInterpolator(1.3f)
        }
        val scaleXAnimator = PropertyValuesHolder.ofFloat(View.SCALE_X, scale)
        val scaleYAnimator = PropertyValuesHolder.ofFloat(View.SCALE_Y, scale)
        val scaleAnimator =
            ObjectAnimator.ofPropertyValuesHolder(
                animatedObject.bubble,
                scaleXAnimator,
                scaleYAnimator
            ).apply {
                interpolator = LinearInterpolator()
            }
        val spinAnimator =
            ObjectAnimator.ofFloat(
                animatedObject.bubble,
                View.ROTATION,
                rotation,
                (randomInRange(-180, 180).toFloat())
            ).apply {
                interpolator = AccelerateInterpolator(0.5f)
            }
        val animatorSet = AnimatorSet().apply {
            playTogether(moveAnimator, scaleAnimator, spinAnimator)
            this.duration = duration
            // Only the first flight uses the staggered delay from startBubbles; later flights use
            // the 0–50 ms delay set in the end listener.
            this.startDelay = animatedObject.delay
        }
        animatorSet.start()

        animatedObject.animatorSet = animatorSet

        //ready before next animation starts
        animatedObject.bubble.rotation = rotation
        animatedObject.bubble.scaleX = 2f
        animatedObject.bubble.scaleY = 2f

        animatorSet.addListener(object : Animator.AnimatorListener {

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // A bubble that was tapped has been faded to 0 and lands without a splash.
                if (animatedObject.bubble.alpha > 0.01) {
                    //Exiting the cauldron
                    animatedObject.splash.x =
                        (windowWidth / 2F) - (animatedObject.splash.width / 2) + randomInRange(-30, 30)
                    animatedObject.splash.scaleY = 2f
                    animatedObject.splash.scaleX = randomInRange(65, 80) / 100F
                    animatedObject.splash.y = mid.y - animatedObject.bubble.height.toFloat()
                    val color = intArrayOf(
                        R.color.colorSplashDark,
                        R.color.colorSplashMagenta,
                        R.color.sqCardLight
                    ).random()
                    animatedObject.splash.applyColorFilter(color)
                    animatedObject.splash.playAnimation()
                }
                // Restarts the same bubble on the same splash with a fresh 0–50 ms delay, so each
                // bubble loops for as long as its animation keeps ending. The object stays the one
                // in animatedObjects, so a pause or a cancel reaches its new set.
                animatedObject.delay = Random.nextLong(0L, 50L)
                return animateBubble(animatedObject)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
    }

    /**
     * Delay in milliseconds between progress ticks.
     */
    enum class Speed(internal val delay: Long) {
        SLOW(75L),
        MEDIUM(50L),
        FAST(25L),
    }

    /**
     * String resources for the title below 31 %, from 31 % to 75 %, and above 75 % of the bar.
     */
    data class ProgressiveTitle(@StringRes val first: Int, @StringRes val midTime: Int, @StringRes val final: Int)

    /**
     * delay is var because each loop replaces it; animatorSet holds the set currently running, or
     * null before the first flight.
     */
    private data class AnimatedObject(
        val bubble: ImageView,
        var delay: Long,
        val splash: LottieAnimationView,
        var animatorSet: AnimatorSet? = null,
    )

    private companion object {

        /**
         * Used until a caller assigns progressiveTitle.
         */
        private val DEFAULT_TITLE = ProgressiveTitle(
            R.string.launch_loading_state_0,
            R.string.launch_loading_state_1,
            R.string.launch_loading_state_2,
        )
        /**
         * SLOW, the 75 ms tick, until a caller assigns speed.
         */
        private val DEFAULT_SPEED = Speed.SLOW
    }
}
