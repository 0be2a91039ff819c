package o8

import java.util.concurrent.CancellationException

/**
 * Covariant in E, so a ReceiveChannel<Int> can be used as ReceiveChannel<Number>.
 */
interface ReceiveChannel<out E> {
    suspend fun receive(): E

    fun iterator(): f_2<E>

    fun c(): Any?

    fun cancel(cause: CancellationException?)
}
