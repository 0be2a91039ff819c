/*
 * Wraps another Spreader: when the AppDecider returns true, the block runs directly and skips the
 * wrapped spreader's own rules; otherwise the block is handed to that spreader.
 */
package app.spreader

import decider.AppDecider
import org.koin.core.component.KoinComponent

class DecidingSpreader(
    private val spreader: Spreader,
    private val appDecider: AppDecider
) : Spreader {
    override suspend fun executeAsync(block: suspend () -> Boolean) {
        if (appDecider.decide()) {
            block()
        } else {
            spreader.executeAsync(block)
        }
    }

    override fun executeSync(block: () -> Boolean) {
        if (appDecider.decide()) {
            block()
        } else {
            spreader.executeSync(block)
        }
    }

    companion object : KoinComponent {
        /**
         * Gets the AppDecider from Koin, so it must be registered before wrap is called.
         */
        fun Spreader.wrap(): Spreader {
            return DecidingSpreader(
                this,
                getKoin().get<AppDecider>()
            )
        }
    }
}
