/*
 * Gives subclasses a no-op logDeviceInfo, so only message logging remains.
 */
package logging

internal abstract class BaseLogger : Logger {

    override fun logDeviceInfo() {
        /* no-op */
    }
}
