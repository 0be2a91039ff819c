/*
 * Formats dates through one shared SimpleDateFormat built from the given pattern and locale.
 */
package app.format

import app.mapper.Mapper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats a date with a SimpleDateFormat pattern. */
class DateToStringMapper(pattern: String, locale: Locale = Locale.getDefault()) : Mapper<Date, String> {
    private val format = SimpleDateFormat(pattern, locale)

    /**
     * Calls lock the format because SimpleDateFormat mutates an internal Calendar while
     * formatting.
     */
    override fun map(arg: Date): String = synchronized(format) { format.format(arg) }
}
