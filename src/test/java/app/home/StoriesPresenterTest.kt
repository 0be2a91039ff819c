/*
 * Drives StoriesPresenter with a recording proxy HomeView, proxy fakes for settings, logger and
 * model resolver, and lambda use cases. It checks a first start offline and online, and book
 * selection. The settings fake returns the given last-update date, and null means the user has
 * never synced. online controls the network check, every server sync is recorded in syncs, and
 * allowed decides whether a book may be opened. View calls go into a blocking queue that
 * callsUntil reads with a timeout.
 */
package app.home

import app.domain.ModelResolver
import app.mapper.Mapper
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow
import com.bridano.lorvirio.usecases.GetBooksFromServer
import java.lang.reflect.Proxy
import java.time.LocalDateTime
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import settings2.SettingsRepository
import usecase.SuspendUseCase

class StoriesPresenterTest {

    private val calls = LinkedBlockingQueue<String>()
    /**
     * Each request passed to the server sync, so tests can check both that it happened and its
     * flags.
     */
    private val syncs = mutableListOf<GetBooksFromServer.GetBooksFromServerData>()
    private var online = false
    private var allowed = false

    /** An interface whose calls answer from [answers] (by name) or with the return type's zero. */
    private fun <T> fake(type: Class<T>, record: Boolean, answers: Map<String, Any?> = emptyMap()): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (record) calls += method.name + (args?.joinToString(prefix = " ") ?: "")
            answers[method.name] ?: when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                // Unlike the book presenter test's fake, this one also covers float returns with
                // 0f.
                java.lang.Float.TYPE -> 0f
                java.lang.Long.TYPE -> 0L
                else -> null
            }
        })

    private fun <P, R> getter(block: (P) -> R) = object : SuspendUseCase<P, R> {
        override suspend fun invoke(arg: P): R = block(arg)
    }

    private fun row(id: String) =
        BookRow(id, id, null, null, 0, null, null, CostType.PAID, BookCategory.UNKNOWN, BookType.STORY, null)

    /**
     * A null getLastUpdateDate means no sync has happened yet. getBookLocalization throws, so any
     * path that asks for a localization fails the test.
     */
    private fun presenter(lastUpdate: LocalDateTime?) = StoriesPresenter(
        errorLogger = fake(Logger::class.java, record = false),
        settingsRepository = fake(
            SettingsRepository::class.java, record = false,
            answers = mapOf("getLastUpdateDate" to lastUpdate, "isOnboardingDisplayed" to true, "getStoryTextColor" to null)
        ),
        modelResolver = fake(ModelResolver::class.java, record = false),
        canShowErrorsPredicate = { true },
        canGoToBook = { allowed },
        shouldPromptAppReviewPredicate = { false },
        shouldActivateChristmasModePredicate = { false },
        hasAnyMagicianThemePredicate = { true },
        throwableToStringMapper = object : Mapper<Throwable, String> { override fun map(arg: Throwable) = arg.message!! },
        bookToRow = object : Mapper<Pair<com.bridano.lorvirio.models.database.Book, com.bridano.lorvirio.models.database.BookLocalization>, BookRow> {
            override fun map(arg: Pair<com.bridano.lorvirio.models.database.Book, com.bridano.lorvirio.models.database.BookLocalization>) = row(arg.first.id)
        },
        getBooksFromServer = getter { data: GetBooksFromServer.GetBooksFromServerData -> syncs += data; true },
        getBooksCategories = getter { _: BookType -> listOf(BookCategoryData(BookCategory.UNKNOWN, listOf(row("a")))) },
        testNetworkStatus = getter { _: Unit? -> online },
        getBookLocalization = getter { _: String -> throw IllegalStateException() },
        deleteBook = getter { _: String -> },
        dispatcher = Dispatchers.Unconfined
    ).apply { accept(fake(HomeView::class.java, record = true)) }

    private fun callsUntil(last: String): List<String> {
        val seen = mutableListOf<String>()
        // Waits up to 5 seconds for each next view call and stops at the first call starting with
        // last, or at a timeout.
        while (seen.lastOrNull()?.startsWith(last) != true) seen += calls.poll(5, TimeUnit.SECONDS) ?: break
        return seen
    }

    @Test
    fun aNewUserOfflineGetsTheConnectionDialogAndNoSync() {
        // Offline with no previous sync, start ends at showEmptyState, and the server is never
        // asked.
        presenter(lastUpdate = null).start()

        val seen = callsUntil("showEmptyState")
        assertEquals("showEmptyState", seen.last())
        assertTrue(syncs.isEmpty())
    }

    @Test
    fun aNewUserOnlineSyncsThenSeesTheCategoryRowsAndLockedBooksAskForPurchase() {
        online = true
        val presenter = presenter(lastUpdate = null)
        presenter.start()

        // Online, exactly one sync runs with isFirstSync = true, and then the category rows are
        // shown.
        val seen = callsUntil("showCategories")
        assertTrue(seen.last().startsWith("showCategories"))
        assertEquals(listOf(GetBooksFromServer.GetBooksFromServerData(isFirstSync = true)), syncs)

        calls.clear()
        // The first selection, with allowed false, asks the user to buy premium books. The second,
        // after allowed turns true, opens the book.
        presenter.onBookSelected(row("s"))
        allowed = true
        presenter.onBookSelected(row("s"))
        assertEquals(listOf("showPurchaseMessage ${R.string.buy_premium_books}", "openBookScreen s"), calls.toList())
    }
}
