package generate

import magiciangenerate.GenerateView
import magiciangenerate.GenerateViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The "generate" step: a tap hands over to the loading screen, where the story is written. */
class GenerateViewModelImpl(private val dispatcher: CoroutineDispatcher) : GenerateViewModel {

    private lateinit var view: GenerateView
    private var job = Job()

    override fun attachView(view: GenerateView) {
        this.view = view
    }

    override fun start() {
        job = Job()
    }

    override fun stop() {
        job.cancel()
    }

    override fun generate() {
        CoroutineScope(dispatcher + job).launch { view.navigateToLoading() }
    }
}
