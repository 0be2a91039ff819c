package logging2

import app.di.DateFormats
import app.mapper.Mapper
import time.DateTimeProvider
import java.util.Date

class TimestampLogger(private val delegate: Logger, private val clock: DateTimeProvider, private val formatter: Mapper<Date, String>): Logger {

    /**
     * Each line is the formatted current time, a colon and space, then the message.
     */
    override fun log(arg: String) = with(clock){ delegate.log("${formatter.map(now())}: $arg") }


    companion object : Y8.c_2 {

        /**
         * The default pattern shows local time to the second, with no zone.
         */
        fun Logger.create(format: String = "yyyy-MM-dd'T'HH:mm:ss") =

                TimestampLogger(this, getKoin().b().d(DateTimeProvider::class, null, null), DateFormats.formatWithDefaults(format))

    }

}
