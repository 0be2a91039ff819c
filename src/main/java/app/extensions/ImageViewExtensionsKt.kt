package app.extensions

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView

import logging.Logger

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

import P7.c_2

internal fun ImageView.clearImageState() {
    resetImage(true)
    resetTransform(false)
}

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
    // Nothing happens when context is null.
    context?.let { ctx ->
        try {
            val bitmap =
                c_2
                    .b(ctx)
                    .b(25)
                    .c(2)
                    .a(rootView)
                    .a()

            setImageDrawable(BitmapDrawable(resources, bitmap))
            showWithFade(true, true)
        } catch (e: Exception) {
            (object : KoinComponent {}).get<Logger>().logThrowable(e)
        }
    }
}

internal fun ImageView.setTintColor(color: Int) {
    // color is a resource id resolved through the view's context; SRC_IN keeps the image's alpha.
    setColorFilter(context.getColor(color), PorterDuff.Mode.SRC_IN)
}
