/*
 * Reports a hand-set epoch millisecond value as the current time, always in UTC.
 */
package core

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone
import time.DateTimeProvider

/** A clock the tests move by hand. */
class TestClock(var millis: Long) : DateTimeProvider {
    override fun now() = Date(millis)
    /**
     * Integer division drops the sub-second millis: 1500 gives 00:00:01.
     */
    override fun localNow(): LocalDateTime = LocalDateTime.ofEpochSecond(millis / 1000, 0, ZoneOffset.UTC)
    override fun timeZone(): TimeZone = TimeZone.getTimeZone("UTC")
}
