package app.text

import android.text.InputFilter
import android.text.Spanned

/** Drops every typed or pasted character for which [isForbidden] is true. */
class CharInputFilter(private val isForbidden: (Char) -> Boolean) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filterNot(isForbidden)
        // null keeps the input as it is.
        return if (kept.length == end - start) null else kept
    }
}
