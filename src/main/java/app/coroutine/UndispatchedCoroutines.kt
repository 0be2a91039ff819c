@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Starts this block with [receiver] directly in the current thread, without going through a dispatcher,
 * and resumes [completion] with its result unless the block suspends.
 *
 * @param receiver the receiver to invoke the block on.
 * @param completion the completion to be invoked when the block produces a result.
 */
fun <R, T> (suspend R.() -> T).startUndispatchedCoroutine(
    receiver: R,
    completion: Continuation<T>
) {
    val probedCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The completion's thread context is installed for the block's first run and restored even
        // if it throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, probedCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw completes the coroutine with the exception instead of reaching the
        // caller.
        probedCompletion.resumeWithException(e)
        return
    }
    // A suspended block resumes completion itself later; resuming here too would complete it
    // twice.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probedCompletion.resume(result as T)
    }
}

/**
 * Starts [block] with [receiver] in this coroutine directly in the current thread and completes this coroutine
 * with its result. Returns the unboxed final state, or [COROUTINE_SUSPENDED] if the block suspends or the
 * coroutine waits for its children; an exceptional state is thrown.
 */
fun <T, R> ScopeCoroutine<in T>.runCoroutineBlock(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A throw becomes an exceptional state, so it completes the coroutine like any result.
        CompletedExceptionally(e) // prepare exceptional result
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    // Completes this coroutine once; children still running keep it waiting, which is reported as
    // suspended.
    val state = makeCompletingOnce(result)
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    return state.unboxState()
}

/**
 * Like [runCoroutineBlock], but a [TimeoutCancellationException] raised for this coroutine itself is not
 * rethrown: the block's own failure is thrown instead if there is one, otherwise the block's result is returned.
 */
fun <T, R> ScopeCoroutine<in T>.runCoroutineCatchingTimeout(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    var result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e) // prepare exceptional result
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // Waiting for children is reported to the caller as suspension.
    if (state === COMPLETING_WAITING_CHILDREN) result = COROUTINE_SUSPENDED
    else if (state is CompletedExceptionally) {
        // rethrow unless the failure is this coroutine's own timeout
        val cause = state.cause
        // Only a timeout of this very coroutine is swallowed; the block's own failure is still
        // thrown, otherwise the block's raw result is returned.
        if (cause is TimeoutCancellationException && cause.coroutine === this) {
            if (result is CompletedExceptionally) throw result.cause
        } else throw cause
    } else result = state.unboxState()
    return result
}
