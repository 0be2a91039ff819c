package o8

import m8.V0_2

/**
 * Wraps a single V0_2 waiter in a field; toString prints that waiter.
 */
private class WaiterEB(
    @JvmField val waiter: V0_2
) {
    override fun toString(): String = "WaiterEB($waiter)"
}
