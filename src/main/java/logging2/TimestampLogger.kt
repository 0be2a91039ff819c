/*
 * Prefixes each message with the current time from the clock, formatted by the mapper, and passes
 * the result to the delegate.
 */
package logging2

import app.di.DateFormats
import app.mapper.Mapper
import time.DateTimeProvider
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class TimestampLogger(private val delegate: Logger, private val clock: DateTimeProvider, private val formatter: Mapper<Date, String>): Logger {

    override fun log(arg: String) = with(clock){ delegate.log("${formatter.map(now())}: $arg") }


    companion object : KoinComponent {

        /**
         * The clock comes from Koin, so Koin must already be started when create runs; the default
         * pattern gives date and time to the second, with no zone.
         */
        fun create(logger: Logger, format: String = "yyyy-MM-dd'T'HH:mm:ss") =

                TimestampLogger(logger, get<DateTimeProvider>(), DateFormats.formatterFor(format))

    }

}
