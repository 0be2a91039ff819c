package com.bridano.lorvirio.usecases

import com.bridano.lorvirio.models.database.Param
import repositories.ParamRepository
import base.BlockingUseCase
import kotlinx.coroutines.CoroutineDispatcher

class GetParamsFromRepository(
    private val paramRepository: ParamRepository,
    dispatcher: CoroutineDispatcher
) : BlockingUseCase<String, List<Param>>(dispatcher) {
    /**
     * The argument is ignored, and all stored params are returned.
     */
    override fun loadParams(arg: String): List<Param> {
        return paramRepository.getParams()
    }
}
