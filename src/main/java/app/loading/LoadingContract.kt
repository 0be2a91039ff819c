package app.loading

import app.ui.base.Sink
import com.bridano.lorvirio.scenes.loading.LoadingView

/**
 * The loading screen's presenter: receives its LoadingView as a Sink and exposes start, stop, score
 * and sound controls.
 */
interface LoadingContract : Sink<LoadingView> {
    fun start()
    fun stop()
    fun increaseScore()
    fun restartSound()
}
