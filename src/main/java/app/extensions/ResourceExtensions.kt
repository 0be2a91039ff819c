package app.extensions

import android.content.res.Resources
import android.graphics.ColorFilter
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieProperty as I_2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.SimpleColorFilter as Q_2
import com.airbnb.lottie.model.KeyPath as LayerPath
import com.airbnb.lottie.value.LottieValueCallback as PropertyCallback

fun LottieAnimationView.applyColorFilter(colorRes: Int) {
    val color = ContextCompat.getColor(context, colorRes)
    val colorFilter = Q_2(color)
    // "**" matches every layer, so the whole animation is tinted.
    val keyPath = LayerPath("**")
    val callback = PropertyCallback<ColorFilter>(colorFilter)
    addValueCallback(keyPath, I_2.COLOR_FILTER, callback)
}

/**
 * Extension functions for unit conversion
 */
fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * This is the inverse of dpToPx, without rounding.
 */
fun Float.pxToDp(): Float = this / Resources.getSystem().displayMetrics.density
