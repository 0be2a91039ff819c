/*
 * Hands out Date-to-String mappers by pattern and locale, reusing one lazily built instance for
 * each of seven common patterns in the root locale and building a new mapper for any other
 * combination.
 */
package app.di

import app.format.DateToStringMapper
import app.mapper.Mapper
import java.util.Date
import java.util.Locale

object DateFormats {
    fun formatterFor(format: String = "dd/MM/yyyy", locale: Locale = Locale.ROOT): Mapper<Date, String> {
        // Pattern and locale must both match: formatterFor("HH:mm") returns the cached timeFormat,
        // but formatterFor("HH:mm", Locale.US) builds a new mapper on every call.
        return when {
            format == "dd/MM/yyyy" && locale == Locale.ROOT -> dateFormat
            format == "dd/MM/yyyy, HH:mm" && locale == Locale.ROOT -> dateTimeFormat
            format == "dd/MM/yy" && locale == Locale.ROOT -> shortDateFormat
            format == "yyyy-MM-dd'T'HH:mm:ss" && locale == Locale.ROOT -> isoDateTimeFormat
            format == "HH:mm" && locale == Locale.ROOT -> timeFormat
            format == "HH:mm:ss" && locale == Locale.ROOT -> timeSecondsFormat
            format == "yyyy-MM-dd" && locale == Locale.ROOT -> isoDateFormat
            else -> DateToStringMapper(format, locale)
        }
    }

    /**
     * Each cached mapper is built on its first use through formatterFor and reused afterwards.
     */
    private val isoDateFormat by lazy {
        DateToStringMapper("yyyy-MM-dd", Locale.ROOT)
    }

    private val isoDateTimeFormat by lazy {
        DateToStringMapper("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT)
    }

    private val timeSecondsFormat by lazy {
        DateToStringMapper("HH:mm:ss", Locale.ROOT)
    }

    private val timeFormat by lazy {
        DateToStringMapper("HH:mm", Locale.ROOT)
    }

    private val dateTimeFormat by lazy {
        DateToStringMapper("dd/MM/yyyy, HH:mm", Locale.ROOT)
    }

    private val dateFormat by lazy {
        DateToStringMapper("dd/MM/yyyy", Locale.ROOT)
    }

    private val shortDateFormat by lazy {
        DateToStringMapper("dd/MM/yy", Locale.ROOT)
    }
}
