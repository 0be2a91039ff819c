/*
 * Tints Lottie views with a resource color and converts between dp and px.
 */
package app.extensions

import android.content.res.Resources
import android.graphics.ColorFilter
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

fun LottieAnimationView.applyColorFilter(colorRes: Int) {
    val color = ContextCompat.getColor(context, colorRes)
    val colorFilter = SimpleColorFilter(color)
    // The ** key path matches every content in the composition, so all layers get the filter.
    val keyPath = KeyPath("**")
    val callback = LottieValueCallback<ColorFilter>(colorFilter)
    addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)
}

/**
 * Extension functions for unit conversion
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Uses the system density, not a context's, and keeps the fraction: 26 px at density 2.625 gives
 * about 9.9 dp, whereas dpToPx(10) truncates 26.25 to 26.
 */
fun Float.pxToDp(): Float = this / Resources.getSystem().displayMetrics.density
