/*
 * Drops, without queuing, any call that arrives while an earlier call through this instance is
 * still inside the wrapped spreader. Both methods share the running flag, so a sync call made
 * during a suspended async call is dropped too.
 */
package app.spreader

class SkipIfRunningSpreader(
    private val spreader: Spreader
) : Spreader {
    private var running = false

    override suspend fun executeAsync(block: suspend () -> Boolean) {
        if (!running) {
            running = true
            // The flag stays set until the wrapped call returns or throws, including across suspension.
            try {
                spreader.executeAsync(block)
            } finally {
                running = false
            }
        }
    }

    override fun executeSync(block: () -> Boolean) {
        if (!running) {
            running = true
            try {
                spreader.executeSync(block)
            } finally {
                running = false
            }
        }
    }

    companion object {
        fun Spreader.wrap(): Spreader {
            return SkipIfRunningSpreader(this)
        }
    }
}
