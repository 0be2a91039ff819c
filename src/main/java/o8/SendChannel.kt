package o8

/**
 * Sending side of a channel, with suspending send, non-suspending trySend, and close.
 */
public interface SendChannel<in E> {
    public suspend fun send(element: E)

    public fun trySend(element: E): Any

    public fun close(cause: Throwable? = null): Boolean
}
