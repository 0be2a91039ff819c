package app.loading

import app.ui.base.Sink
import com.bridano.lorvirio.scenes.loading.LoadingView as LoadingState

/**
 * Receives LoadingState values as a Sink and exposes start, stop and error controls.
 */
interface LoadingView : Sink<LoadingState> {
    fun start()
    fun stop()
    fun increaseScore()
    fun restartSound()
}
