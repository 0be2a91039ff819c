/*
 * Extension helpers that show, hide and animate views, and set up small UI behaviors. Hides fade
 * alpha with ViewPropertyAnimator or ObjectAnimator and only then set GONE or INVISIBLE, while
 * shows set VISIBLE first so the fade or spring can be seen. Spring motion goes through
 * animateSpring, which both setVisibleWithSpring and bounceScale use. The rest covers tap-target
 * hints, endless rotation, dimmed disabling, inset padding, keyboard hiding and grid span lookups.
 */
package app.extensions

import animation.SpringAnimationConfig
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import androidx.dynamicanimation.animation.SpringForce
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.core.content.res.ResourcesCompat
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.GridLayoutManager
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import kotlin.random.Random

/**
 * With an animation config, hiding waits for the spring's end listener before setting GONE;
 * VISIBLE is set before animating so a showing spring can be seen.
 */
fun View.setVisibleWithSpring(
    isVisible: Boolean,
    withAnimation: SpringAnimationConfig? = null
) {
    if (isVisible) this.visibility = View.VISIBLE
    if (withAnimation == null || animateSpring(
            property = withAnimation.property,
            startValue = withAnimation.startValue,
            finalValue = withAnimation.finalValue,
            stiffness = withAnimation.stiffness,
            dampingRatio = withAnimation.dampingRatio,
            onEnd = { hideWhenNotVisible(isVisible, this) }) == null
    ) {
        // This is the immediate hide, taken when withAnimation is null.
        if (!isVisible) this.visibility = View.GONE
    }
}

/**
 * Without animation this calls setVisibleWithSpring with no config, so the change is instant and
 * makeInvisible is ignored, with hidden meaning GONE; with animation, a hide starts at once with
 * no delay.
 */
fun View.updateVisibility(
    isVisible: Boolean,
    withAnimation: Boolean,
    makeInvisible: Boolean = false
) {
    if (withAnimation) {
        if (isVisible) this.fadeIn()
        else this.hideWithAnimation(makeInvisible, 0L)
    } else this.setVisibleWithSpring(isVisible)
}

private fun hideWhenNotVisible(isVisible: Boolean, view: View) {
    if (!isVisible) view.visibility = View.GONE
}

fun View.fadeInOrOut(
    isVisible: Boolean,
    duration: Long = 300
) {
    // Each direction starts from an explicit alpha, so the view jumps to 0 or 1 before fading
    // instead of continuing from its current alpha.
    val animator = if (isVisible) {
        this.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            this,
            View.ALPHA,
            0f,
            1f
        )
    } else {
        ObjectAnimator.ofFloat(
            this,
            View.ALPHA,
            1f,
            0f
        )
    }
    val animatorSet = AnimatorSet().apply {
        playTogether(animator)
        this.duration = duration
    }
    animatorSet.start()
    if (!isVisible) {
        animatorSet.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    this@fadeInOrOut.visibility = View.GONE
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            }
        )
    }
}

fun View.shakeHorizontally(
    duration: Long,
    onAnimationEnd: () -> Unit
) {
    // The offsets are pixels that shrink toward 0, so the view settles where it began; repeatCount
    // 2 plays the sequence three times, so with a duration of 100 onAnimationEnd runs after about
    // 300 ms.
    ObjectAnimator.ofFloat(this, "translationX",
        0.0f, 25.0f, -25.0f, 25.0f, -25.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0.0f)
        .apply {
            this.duration = duration
            repeatCount = 2
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    onAnimationEnd.invoke()
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }
            })
        }.start()
}

fun View.showTapTarget(
    dialog: Dialog?,
    title: Int,
    description: Int? = null,
    onShown: () -> Unit = {},
    onClick: () -> Unit = {}
) {
    // A null dialog shows nothing and skips onShown; otherwise onShown runs right after showFor
    // returns.
    dialog?.let {
        TapTargetView.showFor(
            dialog,
            buildTapTarget(dialog.context, title, description),
            createTapTargetListener(
                onClick
            )
        )
        onShown.invoke()
    }
}

fun View.fadeIn() {
    // Cancelling first drops a running fade-out along with its withEndAction, which runs only on a
    // normal end, so a pending hide can't set GONE after this show.
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
        animate().cancel()
        animate().alpha(1.0f).setInterpolator(FastOutSlowInInterpolator()).start()
    }
}

/**
 * Does nothing unless the view is VISIBLE; the delayed path posts fadeOutAndHide to the main
 * looper and doesn't check visibility again when it runs.
 */
fun View.hideWithAnimation(makeInvisible: Boolean = false, afterDelay: Long = 0L) {
    if (this.visibility == View.VISIBLE) {
        if (afterDelay == 0L) {
            this.animate().cancel()
            this.animate().alpha(0.0f)
                .setInterpolator(FastOutSlowInInterpolator()).withEndAction {
                    setHiddenVisibility(this, makeInvisible)
                }
                .start()
        } else {
            Handler(Looper.getMainLooper())
                .postDelayed({
                    fadeOutAndHide(this, makeInvisible)
                }, afterDelay)
        }
    }
}

private fun fadeOutAndHide(view: View, makeInvisible: Boolean) {
    view.animate().cancel()
    view.animate().alpha(0.0f)
        .setInterpolator(FastOutSlowInInterpolator()).withEndAction {
            setHiddenVisibility(view, makeInvisible)
        }
        .start()
}

private fun setHiddenVisibility(view: View, makeInvisible: Boolean) {
    view.visibility = if (makeInvisible) View.INVISIBLE else View.GONE
}

/**
 * A null description leaves the hint without description text; the remaining styling is fixed.
 */
private fun View.buildTapTarget(context: Context, title: Int, description: Int?): TapTarget =
    TapTarget.forView(this,
            context.getString(title),
            description?.let { context.getString(it) })
        .outerCircleColor(2131099685)
        .outerCircleAlpha(1f)
        .targetCircleColor(2131100523)
        .titleTextSize(25)
        .titleTextColor(2131100523)
        .descriptionTextSize(20)
        .descriptionTextColor(2131100523)
        .textColor(2131100523)
        .textTypeface(ResourcesCompat.getFont(context, 2131296257))
        .dimColor(2131099685)
        .drawShadow(false)
        .cancelable(true)
        .tintTarget(true)
        .targetRadius(30)

/**
 * Both ending paths run onClick, so the caller gets one callback whether the target is tapped or
 * the hint is cancelled; a tap also dismisses the view explicitly.
 */
private fun createTapTargetListener(onClick: () -> Unit): TapTargetView.Listener =
    object : TapTargetView.Listener() {
        override fun onTargetClick(view: TapTargetView?) {
            super.onTargetClick(view)
            view?.dismiss(true)
            onClick.invoke()
        }

        override fun onTargetCancel(view: TapTargetView?) {
            super.onTargetCancel(view)
            onClick.invoke()
        }
    }

// Spins the view endlessly around its center, in a randomly chosen direction.
fun View.startRandomRotation(
    duration: Long = Random.nextLong(20000L, 40000L)
) {
    // nextInt(0, 10) yields 0 to 9, so the values 0 to 4 pick clockwise, giving even odds; the
    // default duration of one full turn is 20 to 40 seconds. RotateAnimation transforms only the
    // drawing and leaves the view's rotation property untouched.
    val clockwisePercent = Random.nextInt(0, 10)
    val clockwise = clockwisePercent < 5
    val rotateAnimation = RotateAnimation(
        0f,
        if (clockwise) 360f else -360f,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    ).apply {
        this.duration = duration
        interpolator = LinearInterpolator()
        repeatCount = Animation.INFINITE
    }
    startAnimation(rotateAnimation)
}

/**
 * Pairs with enableWithFullAlpha; the 0.3 alpha marks the view as disabled.
 */
fun View.disableWithDim() {
    this.isEnabled = false
    this.alpha = 0.3f
}

fun View.enableWithFullAlpha() {
    this.isEnabled = true
    this.alpha = 1f
}

/**
 * Returns the same view so calls can chain; the handler doesn't receive the clicked view.
 */
fun View.setOnClickAction(handler: () -> Unit): View =
    this.apply { setOnClickListener { handler.invoke() } }

fun GridLayoutManager.setSpanSizeLookup(block: (Int) -> Int): GridLayoutManager =
    this.apply {
        // This call resolves to the member setSpanSizeLookup, since members win over extensions,
        // so it doesn't recurse; block maps an adapter position to its span count.
        this.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = block(position)
        })
    }

/**
 * Starts the spring at once and returns it so callers can cancel it; onEnd ignores the canceled
 * flag, so it runs on cancellation as well as on settling.
 */
fun View.animateSpring(
    property: DynamicAnimation.ViewProperty,
    startValue: Float,
    finalValue: Float,
    stiffness: Float,
    dampingRatio: Float,
    onEnd: () -> Unit = { Unit }
): SpringAnimation {
    val spring = SpringAnimation(
        this,
        property
    ).apply {
        setStartValue(startValue)
    }
    val force = SpringForce(finalValue).apply {
        setStiffness(stiffness)
        setDampingRatio(dampingRatio)
    }
    spring.apply {
        setSpring(force)
        start()
        addEndListener { animation, canceled, value, velocity ->
            onEnd.invoke()
        }
    }
    return spring
}

// Applies the top and/or bottom window insets as padding whenever insets are dispatched.
fun View.applyInsetPadding(topInset: Boolean = false, bottomInset: Boolean = false, start: Boolean = false){
    // Inset sides replace the current padding rather than adding to it, so repeated dispatches
    // don't stack; unselected sides keep their padding, and the right side is never changed. The
    // insets are returned unconsumed, so child views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(
            if (start) innerPadding.left else view.paddingLeft,
            if (topInset) innerPadding.top else this.paddingTop,
            view.paddingRight,
            if (bottomInset) innerPadding.bottom else this.paddingBottom
        )
        insets
    }
}

fun View.bounceScale(soft: Boolean = false, relativeScale: Boolean = false) {
    // With relativeScale, both axes spring from scaleX - 0.1 to scaleX + 0.1, so a view at 1.0
    // ends at 1.1, larger than before; otherwise both spring from 0.8, or 0.9 when soft, back to
    // 1.
    val startValue = if (relativeScale) {
        (this.scaleX - 0.1f)
    } else {
        if (soft) 0.9f else 0.8f
    }
    val springStiffness =  if (soft) 1500f else 1000f
    // Damping ratios below 1 overshoot, so the view wobbles past its end value; the soft variant
    // is stiffer and a little more damped.
    val springDampingRatio = if (soft) 0.2f else 0.15f
    val endValue = if (relativeScale) (scaleX + 0.1f) else 1f
    animateSpring(
        DynamicAnimation.SCALE_X,
        startValue,
        endValue,
        springStiffness,
        springDampingRatio
    )
    animateSpring(
        DynamicAnimation.SCALE_Y,
        startValue,
        endValue,
        springStiffness,
        springDampingRatio
    )
}

fun View.explodeOut(
    soft: Boolean,
    duration: Long,
    onAnimationEnd: () -> Unit
) {
    val scale = if (soft) 1.2f else 1.5f
    // Resetting first makes each run start from full size and opacity, even if an earlier run was
    // cut short.
    this.scaleX = 1f
    this.scaleY = 1f
    this.alpha = 1f
    val properties = this.animate()
    properties.apply {
        alpha(0.1f)
        setDuration(duration)
        setStartDelay(0)
        scaleX(scale)
        scaleY(scale)
        // The end action restores scale and alpha before the callback, so the view reappears
        // unless the callback hides it; ViewPropertyAnimator skips this action if the animation is
        // cancelled.
        withEndAction {
            this@explodeOut.scaleX = 1f
            this@explodeOut.scaleY = 1f
            this@explodeOut.alpha = 1f
            onAnimationEnd.invoke()
        }
        this.start()
    }
}

/**
 * Flags 0 applies no HIDE_IMPLICIT_ONLY restriction, so a keyboard that was shown explicitly is
 * hidden too.
 */
fun View.hideSoftKeyboard() {
    (this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
        this.windowToken,
        0
    )
}

// Applies the top window inset, and the bottom one when asked, as padding (BaseActivity's content).
fun View.applyInsetsListener(bottomInset: Boolean) = applyInsetPadding(topInset = true, bottomInset = bottomInset)
