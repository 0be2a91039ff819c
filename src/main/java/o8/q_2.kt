package o8

import m8.V0_2
import m8.n_2
import r8.A_2

// Waiter that forwards cancellation registration to the wrapped continuation.
private class q_2<E>(
    @JvmField var c: n_2<h_2<out E>>
) : V0_2 {
    /**
     * Passes the segment and slot index to c without changing them.
     */
    override fun b(segment: A_2<*>, index: Int) {
        c.b(segment, index)
    }
}
