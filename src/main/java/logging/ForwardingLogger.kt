/*
 * Passes log and logDeviceInfo to the delegate. Each subclass must implement logThrowable itself.
 */
package logging

internal abstract class ForwardingLogger(
    private val delegate: Logger
) : Logger {

    override fun log(message: String) {
        delegate.log(message)
    }

    override fun logDeviceInfo() {
        delegate.logDeviceInfo()
    }
}
