package usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * A use case whose body blocks; calling it runs run() on the given dispatcher.
 */
abstract class BlockingUseCase<P, R>(private val dispatcher: CoroutineDispatcher) : SuspendUseCase<P, R> {

    abstract fun run(arg: P): R

    override suspend fun invoke(arg: P): R = withContext(dispatcher) { run(arg) }
}
