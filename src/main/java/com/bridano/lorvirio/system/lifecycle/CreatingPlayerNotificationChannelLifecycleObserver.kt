/*
 * Registers the player's notification channel each time the observed owner starts, with the id
 * from the provider, a localized name and high importance. Its sound is cleared, so notifications
 * posted on it stay silent.
 */
package com.bridano.lorvirio.system.lifecycle

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bridano.lorvirio.R
import com.bridano.lorvirio.providers.Provider

class CreatingPlayerNotificationChannelLifecycleObserver(
    private val context: Context,
    private val notificationManager: NotificationManager,
    private val playerChannelIdProvider: Provider<String>
) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        val name = context.getString(R.string.sound_player)
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(playerChannelIdProvider.get(), name, importance)
        mChannel.setSound(null, null)
        // Android accepts this call again for an existing id; it can update the name but keeps the
        // importance and sound first set.
        notificationManager.createNotificationChannel(mChannel)
    }
}
