/*
 * Increases the magician count locally, then on the server, and returns the server's value after
 * storing it in settings. The local increment comes first, so it counts even when no device id is
 * available or the server call fails.
 */
package com.bridano.lorvirio.usecases

import app.extensions.nullIfBlank
import com.bridano.lorvirio.providers.Provider
import usecase.UseCase
import logging.Logger
import kotlinx.coroutines.CoroutineDispatcher
import service.MagicianService
import settings2.SettingsRepository

class IncrementMagicianCount(
    private val magicianService: MagicianService,
    private val settingsRepository: SettingsRepository,
    private val errorLogger: Logger,
    private val deviceUniqueIdProvider: Provider<String>,
    dispatcher: CoroutineDispatcher
) : UseCase<Unit?, Int?>(dispatcher) {

    public override suspend fun run(args: Unit?): Int? {
        try {
            settingsRepository.incrementMagicianCount()

            // A blank device id ends the run with null and skips the server call, but the local
            // increment already made still stands.
            val deviceUniqueId = deviceUniqueIdProvider.get().nullIfBlank() ?: return null

            val serverCount = magicianService.incrementCount(deviceUniqueId)

            settingsRepository.magicianCount = serverCount

            return serverCount
        } catch (e: Exception) {
            errorLogger.logThrowable(e)
            // Fall back to the locally stored count
            return settingsRepository.magicianCount
        }
    }

}
