/*
 * On each start, and only when settings report premium, hands a reset to the spreader, which is
 * built by createSpreader unless one is injected. The reset sets the stored magician count to 0 at
 * once, then runs the injected use case with a null argument on a new scope on the dispatcher,
 * after cancelling any earlier launch still held in resetJob.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import usecase.SuspendUseCase
import settings2.SettingsRepository
import app.spreader.SkipIfRunningSpreader
import app.spreader.Spreader
import app.spreader.TimeSpreader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ResettingMagicianCountLifecycleObserver(
    private val settingsRepository: SettingsRepository,
    private val resetMagicianCount: SuspendUseCase<Nothing?, Any?>,
    private val dispatcher: CoroutineDispatcher,
    private val spreader: Spreader = createSpreader(),
): DefaultLifecycleObserver {
    private var resetJob: Job? = null
    private fun resetMagicianCount() {
        if (settingsRepository.isPremium) {
            Spreader.execute(spreader) { performReset() }
        }
    }

    private fun performReset() {
        settingsRepository.magicianCount = 0
        resetJob?.cancel()
        resetJob = CoroutineScope(dispatcher).launch {
            // This calls the injected use case property, not the private function with the same
            // name; its result is ignored.
            resetMagicianCount.get(null)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        resetMagicianCount()
    }

    private companion object {
        /**
         * The default spreader is a TimeSpreader with its own key and a 30-day duration, 30 ×
         * 86,400,000 = 2,592,000,000 ms, wrapped in SkipIfRunningSpreader.
         */
        fun createSpreader(): Spreader =
            SkipIfRunningSpreader(
                TimeSpreader.create(
                    key = "system-key.KEY_RESETTING_MAGICIAN_COUNT_SPREADER",
                    durationInMillis = TimeUnit.DAYS.toMillis(30),
                )
            )
    }
}
