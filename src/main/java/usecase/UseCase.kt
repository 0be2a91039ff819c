package usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * A suspending use case. Subclasses override either suspendRun or run; calling the use case runs
 * that body on the given dispatcher.
 */
abstract class UseCase<P, R>(private val dispatcher: CoroutineDispatcher) : SuspendUseCase<P, R> {

    protected open suspend fun suspendRun(arg: P): R =
        throw NotImplementedError("${javaClass.simpleName} overrides neither run nor suspendRun")

    open suspend fun run(arg: P): R = suspendRun(arg)

    override suspend fun invoke(arg: P): R = withContext(dispatcher) { run(arg) }

    companion object {
        suspend fun <R> execute(useCase: SuspendUseCase<Nothing?, R>): R = useCase(null)
        suspend fun <R> executeWithoutParams(useCase: SuspendUseCase<Nothing?, R>): R = useCase(null)
    }
}
