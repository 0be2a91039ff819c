package logging

/**
 * A log sink. The wrappers below forward, fan out or filter calls to other loggers.
 */
interface Logger {

    /**
     * Logs the provided message
     */
    fun log(message: String)

    /**
     * Logs the provided [Throwable]
     */
    fun logThrowable(t: Throwable)

    /**
     * Logs important device info as key-value pairs,
     * e.g. device ID, app version, current date with timezone etc.
     */
    fun logDeviceInfo()
}
