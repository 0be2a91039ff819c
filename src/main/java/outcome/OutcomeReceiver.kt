/*
 * Wraps a continuation as an OutcomeReceiver that resumes it once.
 */
package outcome

import android.os.OutcomeReceiver
import kotlin.coroutines.Continuation

internal fun <R : Any, E : Throwable> Continuation<R>.asOutcomeReceiver(): OutcomeReceiver<R, E> =
    OutcomeContinuationReceiver(this)
