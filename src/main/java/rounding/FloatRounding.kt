/*
 * Rounds a Float to an Int, rejecting NaN instead of returning 0.
 */
@file:JvmName("FloatRounding")

package rounding

fun Float.roundToInt(): Int {
    if (isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
    return Math.round(this)
}
