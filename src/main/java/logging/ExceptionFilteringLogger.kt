/*
 * Filters throwables before they reach the delegate. Expected network and cancellation failures
 * are written to Logcat only, and anything else is passed on. Messages and logDeviceInfo pass
 * through ForwardingLogger unfiltered.
 */
package logging

import logcat.Logcat
import retrofit2.HttpException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

/**
 * Keeps common connection and network exceptions from being logged remotely,
 * noting them locally instead, and forwards all other exceptions to [delegate].
 */
internal class ExceptionFilteringLogger(
    private val delegate: Logger
) : ForwardingLogger(delegate) {

    override fun logThrowable(t: Throwable) {
        // && binds tighter than ||, so each line is its own case. An IllegalStateException with
        // the message "Closed" or "CLOSED" matches, and a 403 HttpException does not.
        if (t is IllegalStateException &&
            t.message.equals("closed", ignoreCase = true)
            ||
            t is HttpException && t.code() == 401
            ||
            t is SocketTimeoutException
            || t is SocketException
            || t is CancellationException
            || t is UnknownHostException
            || t is SSLHandshakeException
            || hasSslCause(t)
        ) {
            Logcat.logInfo("Exception caught and won't be remotely logged: ${t.javaClass.name}")
        } else {
            delegate.logThrowable(t)
        }
    }

    /**
     * Walks the cause chain recursively. An IOException whose cause is an SSLException is
     * filtered, and a null cause ends the walk with false.
     */
    private fun hasSslCause(t: Throwable?): Boolean {
        return when {
            t == null -> false
            t is SSLException -> true
            else -> hasSslCause(t.cause)
        }
    }
}
