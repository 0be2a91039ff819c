/*
 * Refreshes the stored magician count when the observed owner starts, as far as the spreader lets
 * it. Each permitted run cancels any earlier fetch, calls the use case on the given dispatcher and
 * writes a non-null result into the settings. A null result is logged as an exception.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import settings2.SettingsRepository
import app.spreader.DecidingSpreader
import app.spreader.SkipIfRunningSpreader
import app.spreader.Spreader
import app.spreader.TimeSpreader
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import java.util.concurrent.TimeUnit

class FetchingMagicianCountLifecycleObserver(
    private val settingsRepository: SettingsRepository,
    private val errorLogger: Logger,
    private val getMagicianCount: UseCase<Nothing?, Int?>,
    private val dispatcher: CoroutineDispatcher,
    private val spreader: Spreader = createSpreader()
) : DefaultLifecycleObserver {

    private var fetchJob: Job? = null

    override fun onStart(owner: LifecycleOwner) = fetch()

    private fun fetch() {
        Spreader.execute(spreader) {
            fetchMagicianCount()
        }
    }

    private fun fetchMagicianCount() {
        fetchJob?.cancel()
        fetchJob = CoroutineScope(dispatcher).launch {
            // A null count leaves the value already stored untouched and is only logged.
            when (val magicianCount = getMagicianCount.execute(null)) {
                null -> errorLogger.logThrowable(MagicianCountException())
                else -> settingsRepository.magicianCount = magicianCount
            }
        }
    }


    private class MagicianCountException : Exception("Impossible de retrouver le MagicianCount.")

    private companion object {
        /**
         * Wraps a TimeSpreader, keyed by this string and set to a 30-minute period (1,800,000 ms),
         * in a SkipIfRunningSpreader, then applies DecidingSpreader's wrap to the result.
         */
        fun createSpreader(): Spreader = with(DecidingSpreader) {
            SkipIfRunningSpreader(
                TimeSpreader.create(
                    "system-key.KEY_FETCHING_MAGICIAN_COUNT_SPREADER",
                    TimeUnit.MINUTES.toMillis(30)
                )
            ).wrap()
        }
    }
}
