/*
 * Fades the bar's content view in from alpha 0 to 1 and out from 1 to 0. Each fade uses the delay
 * and duration that the base bar passes to the callback.
 */
package ui.snackbar

import android.view.View
import com.google.android.material.snackbar.ContentViewCallback

internal class SnackbarAnimator(
    private val view: View
) : ContentViewCallback {

    override fun animateContentIn(delay: Int, duration: Int) {
        view.alpha = 0f

        view.animate()
            .alpha(1f)
            .setDuration(duration.toLong())
            .setStartDelay(delay.toLong())
            .start()
    }

    override fun animateContentOut(delay: Int, duration: Int) {
        view.alpha = 1f

        view.animate()
            .alpha(0f)
            .setDuration(duration.toLong())
            .setStartDelay(delay.toLong())
            .start()
    }
}
