/*
 * Drives a searchable book list for a view, loading rows from the database, opening or deleting
 * books and adding single books by id. Each start creates a fresh Job, and every coroutine
 * launched here is tied to it, so stop cancels pending loads and deletions together. A search term
 * is trimmed and stored, and refresh is passed along to reload the rows under that term. Errors
 * are always logged and shown as text only when the predicate allows. Both view and job are
 * lateinit, so accept and start must run before any refresh, search, removal or load.
 */
package app.books

import app.extensions.setIfChanged
import app.ui.base.Sink
import app.mapper.Mapper
import predicate.Predicate
import app.domain.ModelResolver
import usecase.SuspendUseCase
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.home.models.BookRow
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger

class SearchPresenter(
    private val errorLogger: Logger,
    private val modelResolver: ModelResolver,
    private val canShowErrorsPredicate: Predicate<Any?>,
    private val canGoToBook: Predicate<BookRow>,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    private val bookToRow: Mapper<Pair<Book, BookLocalization>, BookRow?>,
    private val getBooksFromDatabase: SuspendUseCase<String?, List<BookRow>?>,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    private val deleteBook: SuspendUseCase<String, Unit>,
    private val dispatcher: CoroutineDispatcher
) : BookListPresenter {
    /**
     * Set only through accept; any view call before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: BookListCallback
    /**
     * Parent of every coroutine launched here; it is replaced on each start and cancelled by stop.
     */
    private lateinit var job: Job
    private var search: String? = null

    private fun doRefreshBooks() {
        view.onLoadStarted()
        CoroutineScope(dispatcher + job).launch {
            // Shows the loaded books, or the placeholder when there are none
            with(Sink) {
                // A null result from the use case is turned into an empty list, so it takes the
                // placeholder path.
                this@SearchPresenter.letOrElse(
                    getBooksFromDatabase.get(search).orEmpty(),
                    view::onBooksLoaded,
                    view::displayNoBooksPlaceholder
                )
            }
        }
    }

    override fun search(search: String?) {
        val searchProperty: kotlin.reflect.KMutableProperty0<String?> = this::search
        // Trimming comes before storage, so "cat " and "cat" end up as the same stored value, and
        // refresh is handed over as the action to run.
        searchProperty.setIfChanged(search?.trim(), this@SearchPresenter::refresh)
    }

    override fun onError(exception: Throwable) {
        // The predicate receives null rather than the exception, so the choice never depends on
        // which error occurred.
        if (canShowErrorsPredicate.apply(null)) {
            view.showErrorMessage(throwableToStringMapper.map(exception))
        }

        errorLogger.logThrowable(exception)
    }

    override fun onBookSelected(book: BookRow) {
        if (canGoToBook.apply(book)) {
            view.openBookScreen(book.id, book.type)
        } else {
            // The when covers every BookType listed here, so adding a type means adding its
            // message string.
            view.showPurchaseMessage(
                when (book.type) {
                    BookType.STORY -> R.string.error_cannot_get_books_right_now
                    BookType.NURSERY_RHYME -> R.string.error_cannot_get_nursery_rhymes_right_now
                }
            )
        }
    }

    override fun refresh() = doRefreshBooks()

    override fun removeBook(book: BookRow) {
        CoroutineScope(dispatcher + job).launch {
            deleteBook.get(book.id)
            // Runs only after deleteBook returns, so a failed or cancelled deletion never reaches
            // the view.
            view.onBookDeleted(book)
        }
    }

    override fun accept(value: BookListCallback) {
        view = value
    }

    override fun start() {
        // A cancelled Job cannot start new children, so each start needs a new one before
        // refreshing.
        job = Job()
        doRefreshBooks()
    }

    override fun stop() {
        job.cancel()
    }

    override fun loadBook(bookId: String?) {
        CoroutineScope(dispatcher + job).launch {
            // An unresolved id, a missing localization or a null mapped row each end the load
            // without any view update.
            val book = modelResolver.getBook(bookId) ?: return@launch
            val localization = getBookLocalization.get(book.id)
            if (localization != null) {
                val row = bookToRow.map(book to localization)
                if (row != null) {
                    view.addOrUpdateBook(row)
                }
            }
        }
    }
}
