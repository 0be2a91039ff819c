package com.bridano.lorvirio.usecases

import service.MagicianService
import com.bridano.lorvirio.sync.models.GetMagicianThemesToInsertResult
import base.UseCase
import kotlinx.coroutines.CoroutineDispatcher

class FetchMagicianThemes(
    private val magicianService: MagicianService,
    dispatcher: CoroutineDispatcher
) : UseCase<Void?, GetMagicianThemesToInsertResult>(dispatcher)
{
    /**
     * The argument is ignored, and service exceptions propagate to the caller.
     */
    override suspend fun suspendRun(arg: Void?): GetMagicianThemesToInsertResult
    {
        return magicianService.getMagicianThemesToInsert()
    }
}
