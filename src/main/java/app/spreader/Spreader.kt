package app.spreader

/**
 * Runs a block under some policy; the block returns whether it succeeded.
 */
interface Spreader {
    suspend fun executeAsync(block: suspend () -> Boolean)
    fun executeSync(block: () -> Boolean)

    companion object {
        // Adapts a Unit block by counting it as always successful.
        fun Spreader.executeSync(block: () -> Unit) {
            executeSync { block(); true }
        }

        // Runs a Unit block under the given spreader, counted as successful.
        fun execute(spreader: Spreader, block: () -> Unit) = spreader.executeSync(block)

        // Runs the block and always reports success.
        suspend fun Spreader.executeWithSuccessAsync(block: suspend () -> Unit) {
            executeAsync { block(); true }
        }
    }
}
