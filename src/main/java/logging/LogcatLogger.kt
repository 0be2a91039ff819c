/*
 * Writes messages and throwables to Logcat, and ignores device info through BaseLogger.
 */
package logging

import logcat.Logcat

internal class LogcatLogger : BaseLogger() {

    override fun log(message: String) {
        Logcat.logMessage(message)
    }

    override fun logThrowable(t: Throwable) {
        Logcat.logThrowable(t)
    }
}
