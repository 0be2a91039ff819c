package time

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone

/** The app's clock: every "now" the code reads comes from here. */
interface DateTimeProvider {
    fun now(): Date

    /** Now in UTC, as stored for the last update date. */
    fun localNow(): LocalDateTime

    fun timeZone(): TimeZone
}

class DateTimeProviderImpl : DateTimeProvider {
    override fun now() = Date()
    override fun localNow(): LocalDateTime = LocalDateTime.now(ZoneOffset.UTC)
    override fun timeZone(): TimeZone = TimeZone.getDefault()
}
