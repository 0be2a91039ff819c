/*
 * Wraps another set of activity lifecycle callbacks and forwards each of the seven events only
 * when isEnabled returns true at that moment. The lambda is called on every event, not once, so a
 * lambda that reads changing state turns forwarding on and off at runtime. Both companion
 * factories capture a fixed boolean, so wrappers built through them are permanently on or
 * permanently off.
 */
package app.activity

import android.app.Activity
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import org.koin.core.component.KoinComponent

open class ConditionalActivityCallbacks(
    private val innerCallbacks: ActivityLifecycleCallbacks,
    private val isEnabled: () -> Boolean
) : ActivityLifecycleCallbacks {

    companion object : KoinComponent {
        /**
         * The flag is inverted: wrap(true) gives a wrapper that never forwards, and wrap(false)
         * gives one that always forwards.
         */
        fun ActivityLifecycleCallbacks.wrap(isNoOp: Boolean) =
            ConditionalActivityCallbacks(this) { !isNoOp }

        /** Forwards to callbacks only when shouldBeExecuted holds. */
        fun of(callbacks: ActivityLifecycleCallbacks, shouldBeExecuted: Boolean) =
            ConditionalActivityCallbacks(callbacks) { shouldBeExecuted }
    }

    /**
     * The single gate that every override goes through; when it is disabled the inner callback is
     * simply skipped.
     */
    private fun guardEnabled(block: () -> Unit) {
        if (isEnabled()) block.invoke()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        guardEnabled { innerCallbacks.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        guardEnabled { innerCallbacks.onActivityDestroyed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        guardEnabled { innerCallbacks.onActivityPaused(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        guardEnabled { innerCallbacks.onActivityResumed(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        guardEnabled { innerCallbacks.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityStarted(activity: Activity) {
        guardEnabled { innerCallbacks.onActivityStarted(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        guardEnabled { innerCallbacks.onActivityStopped(activity) }
    }

}
