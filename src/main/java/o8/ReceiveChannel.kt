package o8

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ChannelIterator

/**
 * Receiving side of a channel, with suspending receive, non-suspending tryReceive returning an
 * untyped result, iteration and cancellation.
 */
interface ReceiveChannel<out E> {
    suspend fun receive(): E

    fun iterator(): ChannelIterator<E>

    fun tryReceive(): Any?

    fun cancel(cause: CancellationException?)
}
