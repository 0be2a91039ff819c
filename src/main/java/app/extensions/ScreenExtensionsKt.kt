package app.extensions

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import kotlin.random.Random

/** Adds [element] only when [condition] holds; returns whether it was added. */
fun <E> MutableCollection<E>.addIf(condition: Boolean, element: E): Boolean = condition && add(element)

/**
 * Lays the view out under the status bar: its height ([useHeight]) or its top padding becomes the
 * top system-bar inset.
 */
fun View.applyLayoutFlags(useHeight: Boolean = false) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        if (useHeight) view.updateLayoutParams<ViewGroup.LayoutParams> { height = top }
        else view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
        insets
    }
}

fun RecyclerView.configureRecyclerView(hasFixedSize: Boolean = false) {
    setHasFixedSize(hasFixedSize)
    clipToPadding = false
    applyInsetPadding(bottomInset = true)
}

/** A list that scrolls under the navigation bar: its bottom padding takes the bar's inset. */
fun RecyclerView.setupRecycler(bottom: Boolean = false) {
    clipToPadding = false
    applyInsetPadding(bottomInset = bottom)
}

/** Enables the group (and, with [applyToChildren], every view inside it) at full alpha. */
fun ViewGroup.setEnabledState(applyToChildren: Boolean = false) {
    enableWithFullAlpha()
    if (applyToChildren) children.forEach { child ->
        if (child is ViewGroup) child.setEnabledState(true) else child.isEnabled = true
    }
}

/** The save button before the form is complete: hidden, so that fadeIn can show it again. */
fun View.setValidateButtonState() {
    animate().cancel()
    alpha = 0f
    visibility = View.INVISIBLE
}

/** Floats the view up and down by a few pixels, endlessly, each view at its own pace. */
fun View.startFloatAnimation() {
    ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f, -12f.dpToPxF()).apply {
        duration = Random.nextLong(1400L, 2200L)
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
        start()
    }
}

private fun Float.dpToPxF(): Float = this * android.content.res.Resources.getSystem().displayMetrics.density
