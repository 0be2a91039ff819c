/*
 * Asks the remote magician service for this device's count, keyed by the device unique id, and on
 * any thrown exception logs it and returns the locally stored count instead.
 */
package com.bridano.lorvirio.usecases

import app.extensions.nullIfBlank
import settings2.SettingsRepository
import service.MagicianService
import usecase.UseCase
import com.bridano.lorvirio.providers.Provider
import kotlinx.coroutines.CoroutineDispatcher
import logging.Logger

class GetMagicianCount(
    private val magicianService: MagicianService,
    private val errorLogger: Logger,
    private val settingsRepository: SettingsRepository,
    private val deviceUniqueIdProvider: Provider<String>,
    dispatcher: CoroutineDispatcher,
) : UseCase<Nothing?, Int?>(dispatcher) {

    override suspend fun suspendRun(arg: Nothing?): Int? {
        return try {
            // A blank id becomes null, which skips the service call and returns null, not the
            // stored count; only a thrown exception reaches the fallback.
            deviceUniqueIdProvider.get().nullIfBlank()?.let {
                magicianService.fetchMagicianCount(it)
            }
        } catch (e: Exception) {
            errorLogger.logThrowable(e)
            // Fall back to the locally stored count
            settingsRepository.magicianCount
        }
    }
}
