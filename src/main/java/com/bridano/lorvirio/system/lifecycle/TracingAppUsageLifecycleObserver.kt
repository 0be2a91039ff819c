/*
 * Calls trackAppUsage on the injected counter at every lifecycle start, so usage follows starts
 * and not creations.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.usage.AppUsageCounter
import org.koin.core.component.KoinComponent

class TracingAppUsageLifecycleObserver(
    private val appUsageCounter: AppUsageCounter,
) : DefaultLifecycleObserver, KoinComponent {
    override fun onStart(owner: LifecycleOwner) {
        appUsageCounter.trackAppUsage()
    }
}
