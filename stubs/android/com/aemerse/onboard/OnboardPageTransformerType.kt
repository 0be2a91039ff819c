// Stand-in for the onboarding library com.aemerse.onboard (not served): how a new slide enters.
package com.aemerse.onboard

import android.view.View

enum class OnboardPageTransformerType {
    /** The slide flows in from the right while fading in. */
    Flow;

    internal fun enter(view: View) {
        view.translationX = view.resources.displayMetrics.widthPixels / 2f
        view.alpha = 0f
        view.animate().translationX(0f).alpha(1f).setDuration(300).start()
    }
}
