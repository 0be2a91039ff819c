/*
 * Reads every stored Param from the repository synchronously; the String argument is ignored, so
 * any value gives the same list.
 */
package com.bridano.lorvirio.usecases

import com.bridano.lorvirio.models.database.Param
import app.domain.ParamRepository
import usecase.BlockingUseCase
import kotlinx.coroutines.CoroutineDispatcher

class GetParamsFromRepository(
    private val paramRepository: ParamRepository,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<String, List<Param>>(dispatcher) {
    override fun run(arg: String): List<Param> {
        return paramRepository.getParams()
    }
}
