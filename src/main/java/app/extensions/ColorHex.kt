/*
 * Turns a color resource into a "#rrggbb" string without alpha; for example, opaque blue gives
 * "#0000ff".
 */
package app.extensions

import android.content.Context
import androidx.core.content.ContextCompat

fun getColorHex(color: Int, context: Context): String =
    "#${
        Integer.toHexString(ContextCompat.getColor(context, color) and 0x00ffffff).padStart(6, '0')
    }"
