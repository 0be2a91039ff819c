package app.extensions

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.random.Random

fun <E> MutableCollection<E>.addIf(condition: Boolean, element: E) {
    if (condition) add(element)
}

// A click bounce, with a haptic tick when vibrate is set.
fun View.animateClick(vibrate: Boolean = false) {
    bounceScale()
    if (vibrate) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
}

// Applies the system bars' insets as top and bottom margins (vertical) or left and right ones.
fun View.applyInsetMargins(vertical: Boolean = false) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            if (vertical) setMargins(leftMargin, bars.top, rightMargin, bars.bottom) else setMargins(bars.left, topMargin, bars.right, bottomMargin)
        }
        insets
    }
}

// A spacer that takes the status bar's height (useHeight) or pads by it.
fun View.applyLayoutFlags(useHeight: Boolean = false) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        if (useHeight) view.updateLayoutParams { height = top } else view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
        insets
    }
}

// Pads for the navigation bar, and for the status bar when the screen draws under it.
fun View.applyWindowInsets(hasStatusBar: Boolean = false) = applyInsetPadding(topInset = hasStatusBar, bottomInset = true)

// The link part is coloured and underlined.
fun String.buildClickableText(context: Context, linkPart: String): CharSequence = applyBoldColor(context, linkPart).apply {
    if (contains(linkPart)) setSpan(UnderlineSpan(), indexOf(linkPart), indexOf(linkPart) + linkPart.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

// Two columns; full-width rows come from the adapter's span sizes.
fun RecyclerView.configureRecyclerView(hasFixedSize: Boolean = false) {
    setHasFixedSize(hasFixedSize)
    layoutManager = GridLayoutManager(context, 2)
}

fun View.scaleOut() {
    animate().scaleX(0f).scaleY(0f).withEndAction { visibility = View.GONE }.start()
}

fun ViewGroup.setEnabledState(applyToChildren: Boolean = false) {
    isEnabled = true
    if (applyToChildren) children.forEach { if (it is ViewGroup) it.setEnabledState(true) else it.isEnabled = true }
}

// A list that scrolls under the navigation bar (bottom) with its last row still reachable.
fun RecyclerView.setupRecycler(bottom: Boolean = false) {
    setHasFixedSize(true)
    clipToPadding = !bottom
    if (bottom) applyInsetPadding(bottomInset = true)
}

// The validate button waits, hidden, until the hero is complete.
fun View.setValidateButtonState() = hideWithAnimation(makeInvisible = true)

// Drifts up and down for ever, each view at its own pace.
fun View.startFloatAnimation() {
    ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0f, -8.dpToPx().toFloat()).apply {
        duration = Random.nextLong(1500L, 3000L)
        repeatMode = ValueAnimator.REVERSE
        repeatCount = ValueAnimator.INFINITE
    }.start()
}

// Shows (fade in) or hides (fade out) the view.
fun View.setVisibleAnimated(isVisible: Boolean = true) = updateVisibility(isVisible, withAnimation = true)
