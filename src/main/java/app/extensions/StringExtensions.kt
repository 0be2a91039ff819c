/*
 * String, byte and number formatting helpers, plus one that colors part of a string with a span.
 */
package app.extensions

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.bridano.lorvirio.R
import java.util.Locale

fun String.capitalizeFirst(): String {
    return if (isNotEmpty()) {
        buildString {
            // Only a lowercase first char is title-cased, using Locale.ROOT, so "élan" becomes
            // "Élan" and "1st" stays unchanged.
            this@capitalizeFirst.first().let { c: Char ->
                append(if (c.isLowerCase()) c.titlecase(Locale.ROOT) else c)
            }
            append(this@capitalizeFirst.substring(1))
        }
    } else {
        this
    }
}

fun <E : CharSequence> E?.nullIfBlank(): E? {
    return if (this.isNullOrBlank()) null else this
}

/**
 * Each byte gives two lowercase hex digits, and negative bytes print unsigned, so [10, -1] joins
 * to "0aff".
 */
private fun Byte.byteToHex(): String = "%02x".format(this)

fun ByteArray.toHexString(): String = joinToString("") { it.byteToHex() }

/**
 * Formats with the default locale, then strips only a separator followed by exactly two trailing
 * zeros: 3.0 gives "3", while 3.5 stays "3.50".
 */
fun Double.formatTrimmed(decimals: Int = 2): String =
    "%.${decimals}f"
        .format(this)
        .replace(Regex("[,.]00$"), "")

fun String.applyBoldColor(
    context: Context,
    boldPart: String,
    @ColorInt boldColor: Int = ContextCompat.getColor(context, R.color.colorPrice),
): SpannableStringBuilder {
    if (!contains(boldPart)) {
        return SpannableStringBuilder(this)
    }

    // Only the first occurrence gets a foreground color span; for example, "Total 5" with "5"
    // spans 6 to 7.
    val start = indexOf(boldPart)
    val spannable = SpannableStringBuilder(this)
    spannable.setSpan(
        ForegroundColorSpan(boldColor),
        start,
        start + boldPart.length,
        SPAN_EXCLUSIVE_EXCLUSIVE,
    )
    return spannable
}
