package app.extensions

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import androidx.core.content.ContextCompat
import com.bridano.lorvirio.R

/** The text with its first [linkPart] shown as a link (primary colour, underlined), or the plain text without it. */
fun String.buildClickableText(context: Context, linkPart: String): CharSequence {
    val start = indexOf(linkPart)
    if (linkPart.isEmpty() || start < 0) return this
    return SpannableStringBuilder(this).apply {
        setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), start, start + linkPart.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(UnderlineSpan(), start, start + linkPart.length, SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
