/*
 * Sends each call to every wrapped logger in list order. An exception thrown by one logger stops
 * the loggers after it, because forEach does not catch. The vararg constructor wraps its array
 * with asList.
 */
package logging

internal class CompositeLogger(
    private val loggers: List<Logger>
) : Logger {

    constructor(vararg loggers: Logger) :
            this(
                loggers = loggers.asList()
            )

    override fun log(message: String) {
        loggers.forEach { it.log(message) }
    }

    override fun logThrowable(t: Throwable) {
        loggers.forEach { it.logThrowable(t) }
    }

    override fun logDeviceInfo() {
        loggers.forEach { it.logDeviceInfo() }
    }
}
