package ui.spans

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.widget.TextView

/**
 * Draws a tag as its text on a rounded background of the text's colour at low alpha.
 */
class RoundedTagSpan(private val padding: Float, private val radius: Float) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + 2 * padding).toInt()

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val textColor = paint.color
        val rect = RectF(x, top.toFloat(), x + paint.measureText(text, start, end) + 2 * padding, bottom.toFloat())
        paint.alpha = 40
        canvas.drawRoundRect(rect, radius, radius, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
    }

    companion object {
        /** Shows the tags in the view, each in its own rounded span, with a space between them. */
        fun setTags(view: TextView, tags: List<String>) {
            val density = view.resources.displayMetrics.density
            val builder = SpannableStringBuilder()
            tags.forEach { tag ->
                if (builder.isNotEmpty()) builder.append("  ")
                val start = builder.length
                builder.append(tag)
                builder.setSpan(RoundedTagSpan(8 * density, 10 * density), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            view.text = builder
        }
    }
}
