/*
 * Plays a Lottie animation with a one-shot end listener: the view is shown when playback starts
 * and, at the end, is paused and hidden before the callback runs.
 */
package app.extensions

import android.animation.Animator
import animation.AnimationEndListener
import com.airbnb.lottie.LottieAnimationView

fun LottieAnimationView.playWithCallback(
    hideOnFinish: Boolean = false,
    onAnimationEnd: () -> Unit = {},
) {
    addAnimatorListener(
        object : AnimationEndListener {
            override fun onAnimationEnd(animation: Animator) {
                pauseAnimation()
                updateVisibility(
                    isVisible = false,
                    withAnimation = hideOnFinish,
                )
                // Removes every animator listener on the view, not only this one, before the
                // callback runs.
                removeAllAnimatorListeners()
                onAnimationEnd.invoke()
            }
        },
    )

    playAnimation()
    updateVisibility(
        isVisible = true,
        withAnimation = hideOnFinish,
    )
}
