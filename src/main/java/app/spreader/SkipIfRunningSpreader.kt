package app.spreader

class SkipIfRunningSpreader(
    private val spreader: Spreader
) : Spreader {
    private var running = false

    override suspend fun executeAsync(block: suspend () -> Boolean) {
        // A call made while another is in progress is dropped, not queued.
        if (!running) {
            running = true
            // The flag stays set until the wrapped call returns, including across suspension.
            spreader.executeAsync(block)
            running = false
        }
    }

    override fun executeSync(block: () -> Boolean) {
        if (!running) {
            running = true
            spreader.executeSync(block)
            running = false
        }
    }

    companion object {
        fun Spreader.wrap(): Spreader {
            return SkipIfRunningSpreader(this)
        }
    }
}
