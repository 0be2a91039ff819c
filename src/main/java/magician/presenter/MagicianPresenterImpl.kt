/*
 * Shows magician data for a book. accept stores the view and setBookId the id, and both must
 * happen before start, since lateinit throws otherwise. start replaces job and maps the id right
 * away on the calling thread; stop only cancels that job.
 */
package magician.presenter

import app.mapper.Mapper
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job

class MagicianPresenterImpl(
    private val bookIdToMagicianDataMapper: Mapper<String, MagicianData?>,
    private val dispatcher: CoroutineDispatcher
) : MagicianPresenter {

    private lateinit var view: MagicianView
    private lateinit var bookId: String

    private var job: Job = Job()

    override fun accept(view: MagicianView) {
        this.view = view
    }

    override fun setBookId(bookId: String) {
        this.bookId = bookId
    }

    override fun start() {
        job = Job()

        loadMagician()
    }

    override fun stop() {
        job.cancel()
    }

    private fun loadMagician() {
        // A null mapping result shows nothing.
        bookIdToMagicianDataMapper.map(bookId)?.also(view::showMagician)
    }
}
