/*
 * ImageView helpers for resetting opacity and scale, tinting, and showing a blurred capture of
 * another view. The tint takes a color resource id, resolves it through the view's context and
 * applies it with SRC_IN, so only the color of opaque pixels changes.
 */
package app.extensions

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView

import logging.Logger

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import jp.wasabeef.blurry.Blurry

internal fun ImageView.clearImageState() {
    resetImage(true)
    // Opacity fades back in while scale snaps straight to 1.
    resetTransform(false)
}

// Back to full opacity, faded in when animate is set.
private fun ImageView.resetImage(animate: Boolean) = if (animate) animate().alpha(1f).start() else alpha = 1f

// Back to the normal scale, eased when animate is set.
private fun ImageView.resetTransform(animate: Boolean) = if (animate) animate().scaleX(1f).scaleY(1f).start() else { scaleX = 1f; scaleY = 1f }

internal fun ImageView.setImageResourceTinted(
    src: Int,
    color: Int,
) {
    setTintColor(color)
    setImageResource(src)
}

internal fun ImageView.setBlurredBackground(
    context: Context?,
    rootView: View,
) {
    // A null context skips everything. If the capture fails, the error is logged through a Logger
    // fetched from Koin, and the view's image stays unchanged.
    context?.let { ctx ->
        try {
            val bitmap =
                Blurry
                    .with(ctx)
                    .radius(25)
                    .sampling(2)
                    .capture(rootView)
                    .get()

            setImageDrawable(BitmapDrawable(resources, bitmap))
            updateVisibility(isVisible = true, withAnimation = true)
        } catch (e: Exception) {
            (object : KoinComponent {}).get<Logger>().logThrowable(e)
        }
    }
}

internal fun ImageView.setTintColor(color: Int) {
    setColorFilter(context.getColor(color), PorterDuff.Mode.SRC_IN)
}
