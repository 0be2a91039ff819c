package animation

import android.animation.Animator

/** An animator listener that only needs the end callback. */
interface AnimationEndListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
