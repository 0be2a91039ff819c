/*
 * Reports how far a book has progressed by reading the progression of the localization returned by
 * the injected lookup, or null when none is found.
 */
package com.bridano.lorvirio.usecases

import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.models.database.BookLocalization
import kotlinx.coroutines.CoroutineDispatcher

class GetBookProgression(
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    dispatcher: CoroutineDispatcher
) : UseCase<String, Long?>(dispatcher) {

    override suspend fun suspendRun(arg: String): Long? {
        return getBookLocalization(arg)?.progression
    }
}
