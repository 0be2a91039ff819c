/*
 * Registers several activity-lifecycle callbacks on the application, or several observers on the
 * process-wide lifecycle from ProcessLifecycleOwner, in argument order.
 */
package app.extensions

import android.app.Application
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner

fun Application.registerActivityCallbacks(vararg callbacks: Application.ActivityLifecycleCallbacks) {
    for (callback in callbacks) this.registerActivityLifecycleCallbacks(callback)
}

fun Application.addLifecycleObservers(vararg observers: LifecycleObserver) {
    // addObserver must run on the main thread, and these observers see the app as a whole going to
    // the foreground or background, not a single activity.
    val appLifecycle = ProcessLifecycleOwner.get().lifecycle
    for (observer in observers) appLifecycle.addObserver(observer)
}
