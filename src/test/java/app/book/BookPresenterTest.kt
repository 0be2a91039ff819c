/*
 * Drives BookPresenter with proxy fakes for its collaborators and lambdas for its use cases. A
 * recording BookView writes every call into a blocking queue. callsUntil reads that queue up to a
 * chosen call, so each test compares the exact order of view calls after a listen click. The
 * fields online, audio and downloaded are shared state that the use-case lambdas read and change:
 * downloading writes the temporary file and makes it the cached audio.
 */
package app.book

import android.app.Application
import app.book.model.BookData
import app.book.model.Result
import app.domain.BookRepository
import com.bridano.lorvirio.mappers.models.ContributorData
import com.bridano.lorvirio.models.database.AudioVoice
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.StoryTextColor
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import usecase.SuspendUseCase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookPresenterTest {

    /**
     * A blocking queue, so callsUntil can wait for view calls with a timeout.
     */
    private val calls = LinkedBlockingQueue<String>()
    private var online = false
    /**
     * What getBookAudio returns, as long as the file still exists. downloadBookAudio replaces it
     * with the freshly written file.
     */
    private var audio: File? = null
    private val downloaded = File.createTempFile("downloaded", ".mp3")

    /**
     * Creates a dynamic proxy. Each call returns the answer stored under the method's name, or
     * false, 0 or 0L for those primitive return types, and null otherwise. A stored null also
     * falls through to these defaults. With record set, each call is added to the queue as its
     * name followed by its arguments joined with ", ".
     */
    private fun <T> fake(type: Class<T>, record: Boolean = false, answers: Map<String, Any?> = emptyMap()): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            if (record) calls += method.name + (args?.joinToString(prefix = " ") ?: "")
            answers[method.name] ?: when (method.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                else -> null
            }
        })

    private fun <P, R> getter(block: (P) -> R) = object : SuspendUseCase<P, R> {
        override suspend fun invoke(arg: P): R = block(arg)
    }

    /**
     * Builds a presenter for book "b" in the given category, whose localization lasts 60 seconds.
     * The repository reports a voice with a fixed checksum, which a cached audio file can
     * mismatch.
     */
    private fun presenter(category: BookCategory): BookPresenter {
        val book = Book().apply { id = "b"; this.category = category.rawValue }
        val localization = BookLocalization().apply { id = "l"; title = "Title"; duration = 60 }
        return BookPresenter(
            resources = RuntimeEnvironment.getApplication().resources,
            errorLogger = fake(logging.Logger::class.java),
            settingsRepository = fake(settings2.SettingsRepository::class.java, answers = mapOf("getStoryTextColor" to StoryTextColor.entries.first())),
            bookRepository = fake(BookRepository::class.java, answers = mapOf("getAudioVoice" to AudioVoice().apply { checksum = "00" })),
            appPlayStoreUrlProvider = fake(com.bridano.lorvirio.providers.Provider::class.java) as com.bridano.lorvirio.providers.Provider<String>,
            deviceVolumeInPercentProvider = fake(com.bridano.lorvirio.providers.Provider::class.java, answers = mapOf("get" to 50)) as com.bridano.lorvirio.providers.Provider<Int>,
            secondsToDurationMapper = fake(app.mapper.Mapper::class.java) as app.mapper.Mapper<Int, String>,
            bookLocalizationToQuizIntentMapper = fake(app.mapper.Mapper::class.java) as app.mapper.Mapper<BookLocalization, android.content.Intent?>,
            getBook = getter { _: String -> BookData(book, ContributorData("Ann", "", null), localization, emptyList()) },
            getBookAudio = getter { _: String -> audio?.takeIf { it.exists() } },
            updateBookProgression = getter { _ -> },
            synthesizeTextToFile = getter { _ -> Result.Error("not expected") },
            testNetworkStatus = getter { _: Unit? -> online },
            downloadBookAudio = getter { _: String -> downloaded.writeText("new"); audio = downloaded; downloaded },
            getBookContinuationFromDatabase = getter { _: String -> null },
            dispatcher = Dispatchers.Unconfined
        ).apply {
            // The view is attached before bookId is set and start() is called, so the calls made
            // while starting are recorded too.
            view = fake(BookView::class.java, record = true)
            bookId = "b"
            start()
        }
    }

    private fun callsUntil(last: String): List<String> {
        val seen = mutableListOf<String>()
        // Stops at the first call starting with last. If no call arrives within 5 seconds, it
        // returns what it has, and the following assertion fails.
        while (seen.lastOrNull()?.startsWith(last) != true) seen += calls.poll(5, TimeUnit.SECONDS) ?: break
        return seen
    }

    @Test
    fun myOwnStoryOfflineFallsBackToReadingWithoutAudio() {
        val presenter = presenter(BookCategory.MINE)
        // Drains the start-up calls up to setTextColor and clears the queue, so only the calls
        // caused by the click are compared.
        callsUntil("setTextColor")
        calls.clear()

        presenter.onListenClick()

        // For the user's own story while offline, audio mode opens, the no-audio error shows, and
        // reading without audio is offered.
        assertEquals(listOf("showAudioMode true", "showNoAudioError", "showReadWithoutAudio"), callsUntil("showReadWithoutAudio"))
    }

    @Test
    fun aCachedAudioWithAnotherChecksumIsDeletedAndDownloadedAgain() {
        // The cached file holds different content from what is expected, so the presenter must
        // drop it and download again.
        val stale = File.createTempFile("stale", ".mp3").apply { writeText("old") }
        audio = stale
        val presenter = presenter(BookCategory.UNKNOWN)
        callsUntil("setTextColor")
        calls.clear()

        presenter.onListenClick()

        assertEquals(
            listOf("showAudioMode false", "hideLoading", "showAudioPlayer", "playAudio $downloaded, false"),
            callsUntil("playAudio")
        )
        // The stale file is deleted from disk, not just replaced.
        assertFalse(stale.exists())
    }
}
