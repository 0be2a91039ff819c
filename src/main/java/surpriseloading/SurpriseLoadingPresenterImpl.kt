/*
 * Runs the magician data use case once per start on the given dispatcher and passes its result to
 * the attached view. attachView must come before start, and stop cancels a run still in progress.
 */
package surpriseloading

import com.bridano.lorvirio.scenes.magician.models.MagicianData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import usecase.SuspendUseCase

/** Asks GetMagicianData for one usable theme per step and hands the choice to the view. */
class SurpriseLoadingPresenterImpl(
    private val getMagicianData: SuspendUseCase<Nothing?, MagicianData>,
    private val dispatcher: CoroutineDispatcher,
) : SurpriseLoadingPresenter {

    private lateinit var view: SurpriseLoadingView
    private var job = Job()

    override fun attachView(view: SurpriseLoadingView) {
        this.view = view
    }

    override fun start() {
        // A fresh job on each start, since a cancelled job cannot launch new work.
        job = Job()
        CoroutineScope(dispatcher + job).launch {
            view.onDataLoaded(getMagicianData(null))
        }
    }

    override fun stop() {
        job.cancel()
    }
}
