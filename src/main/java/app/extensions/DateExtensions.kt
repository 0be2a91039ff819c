/*
 * Date helpers that shift, format and truncate instants. Each shifting or truncating call builds a
 * fresh Calendar from the receiver's time, so the original Date is never mutated. Formatting uses
 * the device's default locale, and the LocalDateTime-to-Date conversion uses the system default
 * zone.
 */
package app.extensions

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale

internal fun Date.addToDate(
    field: Int,
    value: Int,
): Date =
    Calendar
        .getInstance()
        .apply {
            time = this@addToDate
            // Calendar.add rolls larger fields over, so adding 40 to DAY_OF_MONTH on 25 January of
            // a non-leap year lands on 6 March.
            add(field, value)
        }.time

internal fun Date.formatIcsDateTime(): String = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault()).format(this)

internal fun Date.formatDayMonth(): String = SimpleDateFormat("dd MMMM", Locale.getDefault()).format(this)

internal fun LocalDateTime.formatIsoUtc(): String =
    DateTimeFormatter
        .ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
        .format(this)

internal fun LocalDateTime.toDate(): Date? = Date.from(this.atZone(ZoneId.systemDefault()).toInstant())

internal fun Date.withoutSeconds(): Date =
    Calendar.getInstance().apply {
        time = this@withoutSeconds
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

internal fun Date.startOfDay(): Date =
    Calendar.getInstance().apply {
        time = this@startOfDay.withoutSeconds()
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
    }.time
