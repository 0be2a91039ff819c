/*
 * Refreshes the player view's controls, then re-posts itself on that view to run again 2 ms later.
 */
package com.bridano.lorvirio.scenes.book.player

class PlayerControlsUpdater(private val playerView: PlayerView) : Runnable {
    override fun run() {
        playerView.updateControls()
        playerView.postDelayed(this, 2)
    }
}
