/*
 * Runs a block only when the ExecutionTracker allows it at the current time. It then records
 * whether the block succeeded, using that same timestamp. The time is read once before the block
 * runs, so a slow block is recorded at its start time. A block that throws records nothing.
 */
package app.spreader

import android.content.SharedPreferences
import app.book.sync.ExecutionTracker
import app.book.sync.SharedPrefsExecutionTracker
import time.DateTimeProvider
import org.koin.core.component.KoinComponent

class TimeSpreader(
    private val dateTimeProvider: DateTimeProvider,
    private val scheduler: ExecutionTracker
) : Spreader {
    override suspend fun executeAsync(block: suspend () -> Boolean) {
        val now = dateTimeProvider.now()
        if (scheduler.canExecute(now)) {
            val isSuccess = block()
            scheduler.recordExecution(isSuccess, now)
        }
    }

    override fun executeSync(block: () -> Boolean) {
        val now = dateTimeProvider.now()
        if (scheduler.canExecute(now)) {
            val isSuccess = block()
            scheduler.recordExecution(isSuccess, now)
        }
    }

    companion object : KoinComponent {
        /**
         * Gets DateTimeProvider and SharedPreferences from Koin, so both must be registered before
         * create is called.
         */
        fun create(key: String, durationInMillis: Long): TimeSpreader {
            return TimeSpreader(
                getKoin().get<DateTimeProvider>(),
                SharedPrefsExecutionTracker(
                    getKoin().get<SharedPreferences>(),
                    durationInMillis,
                    0L,
                    { key }
                )
            )
        }
    }
}
