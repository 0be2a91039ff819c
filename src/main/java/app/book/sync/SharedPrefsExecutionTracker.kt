/*
 * Throttles an operation with two timestamps in SharedPreferences: one updated only after a
 * success, one after every attempt. canExecute allows a run once the success period and the retry
 * delay have both passed since those stamps. recordExecution must follow each run to refresh the
 * stamps, and clear deletes both.
 */
package app.book.sync

import android.content.SharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.Date

class SharedPrefsExecutionTracker(
        private val sharedPreferences: SharedPreferences,
        private val durationInMillis: () -> Long,
        private val retryDelayInMillis: Long,
        private val keyFactory: () -> String
) : ExecutionTracker {
    /**
     * Factories resolve SharedPreferences through Koin and always use a fixed key.
     */
    companion object : KoinComponent {
        fun create(key: String, durationInMillis: Long, retryDelayInMillis: Long = 0L): SharedPrefsExecutionTracker {
            return createWith(key, { durationInMillis }, retryDelayInMillis)
        }

        fun createWith(
                key: String,
                durationInMillis: () -> Long,
                retryDelayInMillis: Long
        ): SharedPrefsExecutionTracker {
            return SharedPrefsExecutionTracker(
                    get<SharedPreferences>(),
                    durationInMillis,
                    retryDelayInMillis,
                    { key }
            )
        }
    }

    /**
     * Base key plus "-exec"; keyFactory is invoked again on every read.
     */
    private val executionKey: String
        get() = "${keyFactory()}-exec"

    private val key: String
        get() = keyFactory()

    constructor(
            sharedPreferences: SharedPreferences,
            durationInMillis: Long,
            retryDelayInMillis: Long,
            keyFactory: () -> String
    ) : this(sharedPreferences, { durationInMillis }, retryDelayInMillis, keyFactory)

    override fun recordExecution(blockSucceed: Boolean, date: Date) {
        // A failed run stamps only the attempt key, so only the retry delay holds the next run
        // back.
        sharedPreferences.edit().apply {
            putLong(executionKey, date.time)
            if (blockSucceed) {
                putLong(key, date.time)
            }
        }.apply()
    }

    override fun canExecute(date: Date): Boolean {
        // Absent keys read as 0. With a duration of 60000 and a last success at 1000, a call at
        // 61001 passes, but a call at 61000 does not, because the check is strict.
        val lastExecution = sharedPreferences.getLong(key, 0L)
        val lastRetry = sharedPreferences.getLong(executionKey, 0L)
        // Both the success period and the retry delay must have elapsed
        return date.time - lastExecution > durationInMillis.invoke() &&
                date.time - lastRetry > retryDelayInMillis
    }


    fun clear() {
        sharedPreferences.edit().remove(key).remove(executionKey).apply()
    }
}
