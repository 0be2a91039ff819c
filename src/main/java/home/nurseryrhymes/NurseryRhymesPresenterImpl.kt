/*
 * Loads nursery-rhyme categories and turns taps, errors and sync events into calls on its
 * NurseryRhymesView. Loads run as coroutines on the injected dispatcher, all children of one Job
 * created by start, and the fetch itself is moved to the IO dispatcher. start must therefore be
 * called before refresh, and stop cancels that parent Job.
 */
package home.nurseryrhymes

import app.mapper.Mapper
import app.ui.base.Sink.Companion.letOrElse
import usecase.SuspendUseCase
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow
import dispatchers.DispatcherProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import predicate.Predicate

class NurseryRhymesPresenterImpl(
    private val errorLogger: Logger,
    private val canShowErrorsPredicate: Predicate<Any?>,
    private val canGoToBook: Predicate<BookRow>,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    private val getBooksCategories: SuspendUseCase<BookType, List<BookCategoryData>>,
    private val dispatcher: CoroutineDispatcher
): NurseryRhymesPresenter {
    override lateinit var view: NurseryRhymesView

    override fun accept(value: NurseryRhymesView) {
        view = value
    }
    private lateinit var job: Job
    private var refreshJob: Job? = null

    /**
     * After stop the parent Job is cancelled, so a later refresh still shows progress but its
     * launch is cancelled before loading; only start makes loads possible again.
     */
    override fun refresh() {
        view.showProgress()
        val scope = CoroutineScope(dispatcher + job)
        refreshJob = scope.launch {
            val categoriesList = withContext(DispatcherProvider.DEFAULT.io()) {
                getBooksCategories.get(BookType.NURSERY_RHYME)
            }
            letOrElse(categoriesList, view::displayBooks, view::displayNoBooksPlaceholder)
        }
    }

    override fun onError(exception: Throwable) {
        // Showing the error depends on the predicate (asked with null), but every error is logged.
        if (canShowErrorsPredicate.apply(null)) {
            val errorMessage = throwableToStringMapper.map(exception)
            view.showError(errorMessage)
        }
        errorLogger.logThrowable(exception)
    }

    override fun onBookClicked(book: BookRow) {
        // A book the predicate rejects opens the purchase screen instead of the book.
        if (canGoToBook.apply(book)) {
            view.openBook(book.id)
        } else {
            view.showPurchaseMessage(R.string.purchase_welcome_full_time_customer)
        }
    }

    override fun onNewBooksAvailable() {
        view.showNewBooksIndicator()
    }

    override fun start() {
        job = Job()
        refresh()
    }

    override fun stop() {
        // Cancels every load launched since start, not only the latest refresh.
        job.cancel()
    }
}
