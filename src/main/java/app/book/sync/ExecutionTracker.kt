package app.book.sync

import java.util.Date

/**
 * Limits how often an operation runs: check canExecute before running it, then always report the
 * outcome through recordExecution.
 */
interface ExecutionTracker {
    /**
     * Tell whether the caller is able to excute the operation once again
     * @param date reprensents current time of execution
     * @return true if the operation can be executed, false otherwise
     */
    fun canExecute(date: Date): Boolean

    /**
     * This method has to be called after operation have been executed
     * @param blockSucceed whether or not bloack succeed
     * @param date represents current date
     */
    fun recordExecution(blockSucceed: Boolean, date: Date)
}
