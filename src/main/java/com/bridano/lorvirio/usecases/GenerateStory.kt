/*
 * Turns magician data into a story request, sends it through the magician service and wraps the
 * outcome in a Result. The work runs in suspendRun on the dispatcher given to the UseCase base.
 * Any exception from mapping, the service or the result-code check is logged and becomes an Error
 * holding the mapped message.
 */
package com.bridano.lorvirio.usecases

import app.extensions.throwIfApiError
import app.mapper.Mapper
import service.MagicianService
import usecase.UseCase
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.sync.models.GenerateStoryData
import com.bridano.lorvirio.sync.models.GenerateStoryResult
import kotlinx.coroutines.CoroutineDispatcher
import logging.Logger

class GenerateStory(
    private val magicianService: MagicianService,
    private val errorLogger: Logger,
    private val magicianDataToGenerateStoryDataMapper: Mapper<MagicianData, GenerateStoryData>,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    dispatcher: CoroutineDispatcher
) : UseCase<MagicianData, GenerateStory.Result>(dispatcher) {

    /**
     * Shared with GenerateStoryContinuation, which returns this same type.
     */
    sealed class Result {
        data class Success(val storyResult: GenerateStoryResult): Result()
        data class Error(val error: String): Result()
    }

    override suspend fun suspendRun(arg: MagicianData): Result {
        return try {
            val data = magicianDataToGenerateStoryDataMapper.map(arg)
            val result = magicianService.generateStory(data)
            // The result code goes to throwIfApiError, and anything it throws lands in the catch
            // below.
            result.result.also(Int?::throwIfApiError)
            Result.Success(result)
        } catch (ex: Exception) {
            Result.Error(throwableToStringMapper.map(ex)).also {
                errorLogger.logThrowable(ex)
            }
        }
    }
}
