/*
 * On each start, passes sendDeviceId to a spreader, which by default comes from
 * TaskScheduleModule.setUserPropertiesTask(). Sending sets the analytics user property "deviceId"
 * to the provider's value.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.analytics.Analytics
import app.di.TaskScheduleModule
import app.spreader.Spreader
import com.bridano.lorvirio.providers.Provider
import org.koin.core.component.KoinComponent

class SettingUserPropertiesLifecycleObserver(
    private val analytics: Analytics,
    private val deviceUniqueIdProvider: Provider<String>,
    private val spreader: Spreader = TaskScheduleModule.setUserPropertiesTask(),
) : DefaultLifecycleObserver, KoinComponent {

    /**
     * The provider is read on every send, so this class keeps no cached id.
     */
    private fun sendDeviceId() {
        analytics.setUserProperty(
            name = "deviceId",
            value = deviceUniqueIdProvider.get(),
        )
    }

    override fun onStart(owner: LifecycleOwner) {
        Spreader.execute(spreader) { sendDeviceId() }
    }
}
