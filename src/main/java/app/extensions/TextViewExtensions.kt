/*
 * TextView helpers for bolding text and for showing text while making the view visible, each
 * returning the view for chaining.
 */
package app.extensions

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

fun TextView.makeBold() {
    setTypeface(typeface, Typeface.BOLD)
}

fun TextView.showIfNotEmpty(): TextView =
    apply {
        // Whitespace-only text counts as empty and hides the view with GONE.
        visibility = if (!text.isNullOrBlank()) View.VISIBLE else View.GONE
    }

fun TextView.showTextResource(text: Int): TextView =
    apply {
        visibility = View.VISIBLE
        setText(text)
    }

fun TextView.showText(text: String): TextView =
    apply {
        visibility = View.VISIBLE
        setText(text)
    }
