package app.extensions

import android.content.res.Resources
import android.graphics.ColorFilter
import androidx.core.content.ContextCompat
import com.airbnb.lottie.I_2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.Q_2
import lottiemodel.LayerPath
import lottievalue.PropertyCallback

fun LottieAnimationView.applyColorFilter(colorRes: Int) {
    val color = ContextCompat.getColor(context, colorRes)
    val colorFilter = Q_2(color)
    // "**" matches every layer, so the whole animation is tinted.
    val keyPath = LayerPath("**")
    val callback = PropertyCallback<ColorFilter>(colorFilter)
    k(keyPath, I_2.K, callback)
}

/**
 * Extension functions for unit conversion
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * This is the inverse of dpToPx, without rounding.
 */
fun Float.pxToDp(): Float = this / Resources.getSystem().displayMetrics.density
