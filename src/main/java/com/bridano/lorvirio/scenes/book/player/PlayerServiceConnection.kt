/*
 * Connects the player view to the audio service. On connection it marks the view loaded, stores
 * the service, initialises its players with a listener from the view, applies the volume and
 * starts the presenter. On disconnection it only clears the loaded flag.
 */
package com.bridano.lorvirio.scenes.book.player

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.bridano.lorvirio.system.player.AudioService

class PlayerServiceConnection(private val playerView: PlayerView) : ServiceConnection {
    override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        // The `as` cast throws if the binder is null or of another type.
        val binder = iBinder as AudioService.AudioServiceBinder
        playerView.loaded = true
        playerView.audioService = binder.service
        playerView.audioService?.initPlayers(playerView.context, playerView.PlayerListener())
        playerView.applyVolume()
        playerView.presenter.start()
    }

    override fun onServiceDisconnected(componentName: ComponentName?) {
        playerView.loaded = false
    }
}
