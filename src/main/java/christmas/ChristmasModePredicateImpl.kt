package christmas

import java.util.Calendar
import predicate.Predicate
import time.DateTimeProvider

/** Christmas mode runs from December 1st to January 6th inclusive, in the device's time zone. */
class ChristmasModePredicateImpl(private val dateTimeProvider: DateTimeProvider) : Predicate<Unit?> {
    override fun apply(arg: Unit?): Boolean {
        val calendar = Calendar.getInstance(dateTimeProvider.timeZone()).apply { time = dateTimeProvider.now() }
        return when (calendar.get(Calendar.MONTH)) {
            Calendar.DECEMBER -> true
            Calendar.JANUARY -> calendar.get(Calendar.DAY_OF_MONTH) <= 6
            else -> false
        }
    }
}
