/*
 * Describes what a magician-loading presenter exposes: it receives a MagicianLoadingListener
 * through Sink, holds an optional previousBookId and the required data, has start/stop hooks, and
 * offers a suspending generation call.
 */
package magician.loading

import app.ui.base.Sink
import com.bridano.lorvirio.scenes.loading.LoadingPresenter.GenerationResult
import com.bridano.lorvirio.scenes.magician.models.MagicianData

interface MagicianLoadingContract : Sink<MagicianLoadingListener> {
    var previousBookId: String?
    var data: MagicianData
    fun start()
    fun stop()
    suspend fun onStartGenerating(): GenerationResult
}
