/*
 * Bridges android.os.OutcomeReceiver callbacks to a suspended Kotlin continuation, resuming it
 * with either a value or an exception. Inheriting AtomicBoolean keeps the "already resumed" flag
 * inside the receiver itself.
 */
package outcome

import android.os.OutcomeReceiver
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Resumes the continuation only with the first outcome that arrives.
internal class OutcomeContinuationReceiver<R : Any, E : Throwable>(
    private val continuation: Continuation<R>
) : OutcomeReceiver<R, E>, AtomicBoolean() {

    override fun onError(error: E) {
        // compareAndSet(false, true) succeeds for one caller only, so a second outcome is dropped
        // instead of resuming the continuation twice, which would throw.
        if(compareAndSet(false, true)) {
            continuation.resumeWithException(error)
        }
    }

    override fun onResult(result: R) {
        if(compareAndSet(false, true)) {
            continuation.resume(result)
        }
    }

    override fun toString() = "ContinuationOutcomeReceiver(outcomeReceived = ${get()})"

}
