package app.date

import app.mapper.Mapper
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads the backend's and the remote configuration's dates: ISO date-times with or without
 * milliseconds and zone, or plain dates. Text in no such form (an empty value) reads as the epoch,
 * a date long past.
 */
class DateParser : Mapper<String, Date> {
    override fun map(arg: String): Date = PATTERNS.firstNotNullOfOrNull { pattern ->
        val position = ParsePosition(0)
        SimpleDateFormat(pattern, Locale.ROOT).parse(arg.trim(), position)?.takeIf { position.index == arg.trim().length }
    } ?: Date(0)

    private companion object {
        val PATTERNS = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
    }
}
