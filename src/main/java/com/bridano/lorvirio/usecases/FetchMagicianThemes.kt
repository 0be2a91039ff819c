/*
 * Fetches the magician themes to insert by delegating straight to the service; the nullable Unit
 * argument is ignored and the service result is returned unchanged.
 */
package com.bridano.lorvirio.usecases

import service.MagicianService
import com.bridano.lorvirio.sync.models.GetMagicianThemesToInsertResult
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class FetchMagicianThemes(
    private val magicianService: MagicianService,
    dispatcher: CoroutineDispatcher
) : UseCase<Unit?, GetMagicianThemesToInsertResult>(dispatcher)
{
    override suspend fun suspendRun(arg: Unit?): GetMagicianThemesToInsertResult
    {
        return magicianService.getMagicianThemesToInsert()
    }
}
