@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * Resumes [completion] with the failure [e], then rethrows [e].
 */
private fun resumeWithFailure(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    // Rethrowing lets the caller see the failure as well as the completion.
    throw e
}

/**
 * Resumes this continuation through its interceptor; if that fails, [fatalCompletion] is resumed with the failure.
 */
fun Continuation<Unit>.startCoroutineSafely(
    fatalCompletion: Continuation<*>
) {
    // A failure from the interceptor or the dispatch goes to fatalCompletion and is then rethrown.
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithFailure(fatalCompletion, e)
    }
}

/**
 * Creates a coroutine from this block with the given [receiver] and [completion] and starts it through
 * its interceptor. If starting fails, [completion] is resumed with the failure and the failure is rethrown.
 *
 * @param receiver the receiver to invoke the block on.
 * @param completion the completion of the coroutine.
 * @param onCancellation See [Continuation.resumeCancellableWith].
 */
fun <R, T> (suspend R.() -> T).startCancellableCoroutine(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((Throwable) -> Unit)? = null
) {
    try {
        // Creation and dispatch share one try, so a failure in either resumes completion with it
        // and is rethrown.
        createCoroutineUnintercepted(receiver, completion)
            .intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        resumeWithFailure(completion, e)
    }
}
