/*
 * Requests a story continuation from a plain string argument and reports it with GenerateStory's
 * Result type, so one handler can take both outcomes. Failures from the service or the result-code
 * check become an Error holding the mapped message; unlike GenerateStory, nothing is logged here.
 */
package com.bridano.lorvirio.usecases

import app.mapper.Mapper
import service.MagicianService
import usecase.UseCase
import com.bridano.lorvirio.sync.models.GenerateStoryContinuationData
import com.bridano.lorvirio.usecases.GenerateStory.Result
import app.extensions.throwIfApiError
import kotlinx.coroutines.CoroutineDispatcher

class GenerateStoryContinuation(
    private val magicianService: MagicianService,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    dispatcher: CoroutineDispatcher
) : UseCase<String, Result>(dispatcher) {

    override suspend fun suspendRun(arg: String): Result {
        return try {
            val data = GenerateStoryContinuationData(arg)
            val result = magicianService.generateStoryContinuation(data)
            result.result.also(Int?::throwIfApiError)
            Result.Success(result)
        } catch (ex: Exception) {
            Result.Error(throwableToStringMapper.map(ex))
        }
    }
}
