/*
 * Tests the nursery-rhyme presenter against two test objects. The view records each call as a
 * string in a queue. The category use case's result, requested types and completion are set
 * through the test's fields. Each test reads the calls back in order, with next() or by draining
 * the queue.
 */
package home.nurseryrhymes

import app.mapper.Mapper
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import usecase.SuspendUseCase

class NurseryRhymesPresenterTest {

    /**
     * A blocking queue lets next() wait for calls that may arrive after the triggering method
     * returns.
     */
    private val calls = LinkedBlockingQueue<String>()
    private val askedTypes = mutableListOf<BookType>()
    private var categories = mutableListOf<BookCategoryData>()
    private var allowed = false
    /**
     * When set, every category load waits on this latch until the test counts it down; null lets
     * loads return at once.
     */
    private var loading: CountDownLatch? = null

    private fun row(id: String) =
        BookRow(id, id, null, null, 0, null, null, CostType.PAID, BookCategory.UNKNOWN, BookType.NURSERY_RHYME, null)

    private val presenter = NurseryRhymesPresenterImpl(
        errorLogger = object : Logger {
            override fun log(message: String) {}
            // Only logged throwables are recorded, so the error test can see logging follow the
            // shown error.
            override fun logThrowable(t: Throwable) { calls += "logged" }
            override fun logDeviceInfo() {}
        },
        canShowErrorsPredicate = { true },
        canGoToBook = { allowed },
        throwableToStringMapper = object : Mapper<Throwable, String> { override fun map(arg: Throwable) = arg.message!! },
        getBooksCategories = object : SuspendUseCase<BookType, MutableList<BookCategoryData>> {
            // Records the requested type, then returns the test's own current list rather than a
            // copy.
            override suspend fun invoke(arg: BookType) = categories.also { askedTypes += arg; loading?.await() }
        },
        dispatcher = Dispatchers.Unconfined
    ).apply {
        accept(object : NurseryRhymesView {
            override fun showError(error: String) { calls += "error $error" }
            override fun showProgress() { calls += "progress" }
            override fun displayNoBooksPlaceholder() { calls += "placeholder" }
            override fun displayBooks(books: List<BookCategoryData>) { calls += "rows ${books.map { it.rows.size }}" }
            override fun showPurchaseMessage(message: Int) { calls += "purchase $message" }
            override fun showNewBooksIndicator() { calls += "new books" }
            override fun openBook(bookId: String) { calls += "open $bookId" }
        })
    }

    /**
     * Returns null after five seconds without a call, which fails the assertion instead of
     * hanging.
     */
    private fun next() = calls.poll(5, TimeUnit.SECONDS)

    @Test
    fun nurseryRhymeRowsOrThePlaceholderAreShown() {
        presenter.start()
        assertEquals("progress", next())
        assertEquals("placeholder", next())

        categories = mutableListOf(BookCategoryData(BookCategory.UNKNOWN, listOf(row("a"), row("b"))))
        presenter.refresh()
        assertEquals("progress", next())
        // The view gets each category's row count: one category holding a and b gives [2].
        assertEquals("rows [2]", next())
        assertEquals(listOf(BookType.NURSERY_RHYME, BookType.NURSERY_RHYME), askedTypes)
    }

    @Test
    fun stopKeepsEveryLoadStillRunningFromTheView() {
        loading = CountDownLatch(1)
        presenter.start()
        presenter.refresh()
        presenter.stop()
        loading!!.countDown()
        // Both loads show progress. Their results are released only after stop, and the test
        // expects neither rows nor a placeholder to reach the view within a second.
        assertEquals(listOf("progress", "progress"), listOf(next(), next()))
        assertNull(calls.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun aLockedRhymeAsksForPurchaseAndErrorsAreShownAndLogged() {
        // With canGoToBook false, the click shows the purchase message resource instead of opening
        // the book.
        presenter.onBookClicked(row("n"))
        allowed = true
        presenter.onBookClicked(row("n"))
        presenter.onError(IllegalStateException("offline"))

        // Polling without a timeout drains only calls already recorded, so all four must be in the
        // queue when onError returns.
        assertEquals(
            listOf("purchase ${R.string.purchase_welcome_full_time_customer}", "open n", "error offline", "logged"),
            generateSequence { calls.poll() }.toList()
        )
    }
}
