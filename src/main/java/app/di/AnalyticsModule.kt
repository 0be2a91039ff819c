/*
 * Builds the app's file-backed loggers by layering wrappers: createLog puts an AsyncLogger over a
 * TimestampLogger over a FileLogger whose file comes from a dated provider for one directory and
 * log type. Every property is a getter, so each read builds a new chain instead of returning a
 * shared one.
 */
package app.di

import com.bridano.lorvirio.providers.AppLifecycleFileProvider
import com.bridano.lorvirio.providers.DatedLogFileProvider
import com.bridano.lorvirio.providers.DirectoryProvider
import com.bridano.lorvirio.providers.Provider
import org.koin.core.component.KoinComponent
import logging2.AsyncLogger
import logging2.CompositeLogger
import logging2.FileLogger
import logging2.Logger
import logging2.TagLogger
import logging2.TimestampLogger
import java.io.File

object AnalyticsModule : KoinComponent {
    private fun createLog(dirProvider: Provider<File>, logType: String): Logger {
        return AsyncLogger.create(
            TimestampLogger.create(
                FileLogger.create(
                    DatedLogFileProvider.create(dirProvider, logType)
                ), format = "yyyy-MM-dd'T'HH:mm:ss"
            )
        )
    }

    val analyticsLog: Logger
        get() = createLog(DirectoryProvider.analyticsDir(), "analytics")

    val crashLog: Logger
        get() = createLog(DirectoryProvider.crashDir(), "crash")

    /**
     * Here createLog's chain, already async, is wrapped in a second AsyncLogger.
     */
    val curlLog: Logger
        get() = AsyncLogger.create(createLog(DirectoryProvider.curlDir(), "curl"))

    /**
     * Unlike createLog, this pairs the timestamped file logger with a TagLogger through
     * CompositeLogger and writes to the file AppLifecycleFileProvider gives.
     */
    val appLifecycleLog: Logger
        get() = AsyncLogger.create(
            CompositeLogger.create(
                TimestampLogger.create(
                    FileLogger.create(AppLifecycleFileProvider.create())
                ),
                TagLogger("AppLifecycleLog")
            )
        )
}
