/*
 * Asks the server to reset this device's magician count and returns the new value, or null when
 * the device id is blank; no local setting is read or written.
 */
package com.bridano.lorvirio.usecases

import app.extensions.nullIfBlank
import com.bridano.lorvirio.providers.Provider
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import service.MagicianService

class ResetMagicianCount(
    private val magicianService: MagicianService,
    private val deviceUniqueIdProvider: Provider<String>,
    dispatcher: CoroutineDispatcher
) : UseCase<Unit?, Int?>(dispatcher) {

    public override suspend fun run(args: Unit?): Int? {
        val deviceUniqueId = deviceUniqueIdProvider.get().nullIfBlank() ?: return null

        return magicianService.resetCount(deviceUniqueId)
    }

}
