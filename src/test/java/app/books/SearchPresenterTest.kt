/*
 * Tests SearchPresenter without Robolectric, using hand-written fakes. It records the view
 * callbacks and every query passed to the database lookup. Dispatchers.Unconfined makes each
 * presenter call finish its work before returning, so plain lists are enough and the assertions
 * can run straight after the calls. The fields found and allowed let a test choose the search
 * results and whether a book may be opened.
 */
package app.books

import app.domain.ModelResolver
import app.mapper.Mapper
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.home.models.BookRow
import kotlinx.coroutines.Dispatchers
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Test
import usecase.SuspendUseCase

class SearchPresenterTest {

    private val calls = mutableListOf<String>()
    /**
     * Every query the presenter passes to the database lookup, in order, including null.
     */
    private val queries = mutableListOf<String?>()
    private var found: List<BookRow> = emptyList()
    private var allowed = false

    private fun row(id: String, type: BookType = BookType.STORY) =
        BookRow(id, id, null, null, 0, null, null, CostType.PAID, BookCategory.UNKNOWN, type, null)

    private fun <P, R> getter(block: (P) -> R) = object : SuspendUseCase<P, R> {
        override suspend fun invoke(arg: P): R = block(arg)
    }

    /**
     * Writes each callback into calls as a short tag, so a whole sequence can be compared at once.
     */
    private val view = object : BookListCallback {
        override fun showErrorMessage(error: String) { calls += "error $error" }
        override fun onLoadStarted() { calls += "started" }
        override fun displayNoBooksPlaceholder() { calls += "placeholder" }
        override fun onBooksLoaded(books: List<BookRow>) { calls += "books ${books.map { it.id }}" }
        override fun addOrUpdateBook(bookRow: BookRow) { calls += "added ${bookRow.id}" }
        override fun showPurchaseMessage(messageId: Int) { calls += "message $messageId" }
        override fun onBookDeleted(bookRow: BookRow) { calls += "deleted ${bookRow.id}" }
        override fun openBookScreen(id: String, type: BookType) { calls += "open $id $type" }
    }

    /**
     * Errors may not be shown, rows are opened only while allowed is true, and bookToRow always
     * yields null.
     */
    private val presenter = SearchPresenter(
        errorLogger = object : Logger {
            override fun log(message: String) {}
            override fun logThrowable(t: Throwable) { calls += "logged" }
            override fun logDeviceInfo() {}
        },
        modelResolver = object : ModelResolver {
            override fun getBook(id: String?) = null
            override fun getMagicianTheme(id: String?) = null
            override fun getHero(id: String?) = null
            override fun getContributor(id: String?) = null
            override fun getBookLocalization(id: String?) = null
        },
        canShowErrorsPredicate = { false },
        canGoToBook = { allowed },
        throwableToStringMapper = object : Mapper<Throwable, String> { override fun map(arg: Throwable) = arg.message!! },
        bookToRow = object : Mapper<Pair<com.bridano.lorvirio.models.database.Book, com.bridano.lorvirio.models.database.BookLocalization>, BookRow?> {
            override fun map(arg: Pair<com.bridano.lorvirio.models.database.Book, com.bridano.lorvirio.models.database.BookLocalization>) = null
        },
        getBooksFromDatabase = getter { query: String? -> queries += query; found },
        getBookLocalization = getter { _: String? -> null },
        deleteBook = getter { _: String? -> },
        dispatcher = Dispatchers.Unconfined
    ).apply { accept(this@SearchPresenterTest.view) }

    @Test
    fun searchShowsBooksOrThePlaceholderAndReloadsOnlyOnANewTrimmedQuery() {
        // start() loads with a null query. The list is still empty at that point, so the
        // placeholder shows.
        presenter.start()
        found = listOf(row("a"), row("b"))
        // "  cat " is trimmed to "cat" and loads the two rows. The plain "cat" that follows is the
        // same trimmed query and triggers no second lookup.
        presenter.search("  cat ")
        presenter.search("cat")

        assertEquals(listOf(null, "cat"), queries)
        assertEquals(listOf("started", "placeholder", "started", "books [a, b]"), calls)
    }

    @Test
    fun aLockedBookAsksForPurchaseAndAnAllowedOneOpens() {
        // While allowed is false, each book type gets its own purchase message. The same nursery
        // rhyme opens once allowed is true.
        presenter.onBookSelected(row("s"))
        presenter.onBookSelected(row("n", BookType.NURSERY_RHYME))
        allowed = true
        presenter.onBookSelected(row("n", BookType.NURSERY_RHYME))

        assertEquals(
            listOf(
                "message ${R.string.error_cannot_get_books_right_now}",
                "message ${R.string.error_cannot_get_nursery_rhymes_right_now}",
                "open n NURSERY_RHYME"
            ),
            calls
        )
    }

    @Test
    fun errorsAreLoggedButHiddenWhenThePredicateSaysSo() {
        // The error is logged, but since canShowErrorsPredicate returns false, no error message
        // reaches the view.
        presenter.onError(IllegalStateException("boom"))
        assertEquals(listOf("logged"), calls)
    }
}
