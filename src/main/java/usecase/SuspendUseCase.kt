package usecase

/**
 * The contract every use case implements and the presenters hold: takes an argument of type P and
 * gives a result of type R. Calling it runs the use case on its own dispatcher.
 */
interface SuspendUseCase<in P, out R> {
    suspend operator fun invoke(arg: P): R

    suspend operator fun get(arg: P): R = invoke(arg)

    suspend fun execute(arg: P): R = invoke(arg)

    /** For use cases that take no argument: runs with null. */
    @Suppress("UNCHECKED_CAST")
    suspend fun executeWithoutArg(): R = (this as SuspendUseCase<Nothing?, R>).invoke(null)

    /** Runs a use case that takes no argument; each name below is one of the callers' names for it. */
    companion object {
        suspend fun <R> execute(useCase: SuspendUseCase<Nothing?, R>): R = useCase(null)
        suspend fun <R> executeWithoutArgument(useCase: SuspendUseCase<Nothing?, R>): R = useCase(null)
        suspend fun checkStatus(useCase: SuspendUseCase<Nothing?, Boolean>): Boolean = useCase(null)
        suspend fun <R> log(useCase: SuspendUseCase<Nothing?, R>): R = useCase(null)
        suspend fun getInfoContent(useCase: SuspendUseCase<Nothing?, String>): String = useCase(null)
        suspend fun SuspendUseCase<Nothing?, Any?>.asText(): String = invoke(null).toString()
    }
}
