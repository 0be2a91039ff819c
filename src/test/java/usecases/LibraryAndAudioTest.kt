/*
 * Exercises the library use cases (sync, categories, search, delete, audio download) and offline
 * speech synthesis against a Realm database and a backend server started for each test. The use
 * cases are built by hand with French as the language and Dispatchers.Unconfined, so they finish
 * inside runBlocking. A single RealmExecutorImpl and BookRepository read back what the sync wrote.
 * The synthesis tests drive Robolectric's ShadowTextToSpeech by hand: they initialize the engine,
 * then write and complete each utterance, until the async result completes.
 */
package usecases

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import api.ApiService
import app.analytics.Analytics
import app.book.model.BookDuration
import app.book.model.Result
import app.book.model.SynthesizeTextToFileArg
import app.book.sync.BookSyncManager
import app.book.sync.ExecutionTracker
import app.data.BookRepository
import app.di.GsonFactory
import app.extensions.createQuery
import app.extensions.getMediaDurationSeconds
import app.extensions.sha512Hex
import app.mapper.BookRowMapper
import app.mapper.Mapper
import com.bridano.lorvirio.models.LocalizedBookId
import com.bridano.lorvirio.models.database.AudioVoice
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Page
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.usecases.DeleteBookUseCase
import com.bridano.lorvirio.usecases.DownloadBookAudio
import com.bridano.lorvirio.usecases.GetBookAudio
import com.bridano.lorvirio.usecases.GetBooksCategories
import com.bridano.lorvirio.usecases.GetBooksFromDatabase
import com.bridano.lorvirio.usecases.GetBooksFromServer
import com.bridano.lorvirio.usecases.GetTextToSpeechOffline
import com.bridano.lorvirio.usecases.GetVisibleBookLocalization
import com.bridano.lorvirio.usecases.SynthesizeTextToFileOffline
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import logging.Logger
import notifier.BroadcastChangeNotifier
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers
import predicate.Predicate
import io.realm.RealmModel
import realm.RealmExecutorImpl
import realm.RealmHolder
import realm.RealmHolderImpl
import realm.RealmInitializer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import settings2.BroadcastingRepository
import settings2.CacheClearingRepository
import settings2.LastUpdateDateRepository
import settings2.PreferencesRepository
import stubs.server.StubBackend
import time.DateTimeProviderImpl
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/** The library and audio use cases on the Realm stand-in, fed by the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryAndAudioTest {
    private val app = RuntimeEnvironment.getApplication()
    private val io = Dispatchers.Unconfined
    private val executor = RealmExecutorImpl()
    private val french = object : Provider<Language> { override fun get() = Language.FR }
    /**
     * The repository and several use cases share this executor, so they all see the same Realm
     * data.
     */
    private val books = BookRepository(executor, french)
    /**
     * Plain preferences wrapped in last-update-date, cache-clearing and broadcasting layers, all
     * on the one "settings" file; the last-update layer also takes the key "books".
     */
    private val settings = app.getSharedPreferences("settings", 0).let { BroadcastingRepository(app, CacheClearingRepository(LastUpdateDateRepository(PreferencesRepository(it), it, "books"))) }
    private val logged = mutableListOf<String>()
    /**
     * Collects logged messages and throwables in logged.
     */
    private val logger = object : Logger {
        override fun log(message: String) { logged += message }
        override fun logThrowable(t: Throwable) { logged += t.toString() }
        override fun logDeviceInfo() = Unit
    }
    private val toText = object : Mapper<Throwable, String> { override fun map(arg: Throwable) = arg.toString() }
    /**
     * Row durations are rendered as the number followed by " s".
     */
    private val toRow = BookRowMapper(object : Mapper<Int, String> { override fun map(arg: Int) = "$arg s" })
    private val localization = GetVisibleBookLocalization(books, settings, french, io)
    /**
     * Each get creates the audio folder if it is missing.
     */
    private val audioFolder = object : Provider<File> { override fun get() = File(app.filesDir, "audio").apply { mkdirs() } }
    private lateinit var backend: StubBackend

    @Before
    fun start() {
        // Realm is initialized and the backend started before each test, and the backend is
        // stopped after it.
        RealmInitializer.initialize(app)
        backend = StubBackend.start().pointAppHere()
    }

    @After
    fun stop() = backend.stop()

    /**
     * Returns the Boolean result of GetBooksFromServer. The defaults run a first sync on a fresh
     * holder with the Unconfined dispatcher; a test can pass a failing holder, a single-thread
     * dispatcher or a null argument instead.
     */
    private fun sync(
        syncManager: BookSyncManager = BookSyncManager(),
        arg: GetBooksFromServer.GetBooksFromServerData? = GetBooksFromServer.GetBooksFromServerData(isFirstSync = true),
        holder: RealmHolder = RealmHolderImpl(),
        dispatcher: CoroutineDispatcher = io,
    ): Boolean = runBlocking {
        // A new Retrofit ApiService is built for each sync and aimed at this test's backend URL,
        // with ISO-date Gson.
        val api = Retrofit.Builder().baseUrl(backend.apiUrl).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(GsonFactory.createIsoGson())).build().create(ApiService::class.java)
        // Always allows the sync to run and ignores the outcome, so no sync is skipped for having
        // run recently.
        val tracker = object : ExecutionTracker {
            override fun canExecute(date: Date) = true
            override fun recordExecution(blockSucceed: Boolean, date: Date) = Unit
        }
        GetBooksFromServer(french, api, syncManager, holder, executor, logger, books, settings,
            BroadcastChangeNotifier(app), DateTimeProviderImpl(), dispatcher, tracker)(arg)
    }

    /**
     * Counts every stored object of the given Realm type through the executor.
     */
    private fun stored(type: Class<out io.realm.RealmModel>) = executor.execute { it.createQuery(type.kotlin).findAll().size }

    @Test
    fun aFirstSyncStoresTheCatalogueDropsDeletedBooksAndFillsTheCategoryRows() = runBlocking {
        // Stores a book that the catalogue does not list, so the first sync should delete it.
        RealmHolderImpl().run { beginTransaction(); save(Book().apply { id = "old-rocket" }); commitTransaction() }
        val events = mutableListOf<String>()
        val manager = BookSyncManager().apply {
            addCallback(object : BookSyncManager.SyncCallback() {
                override fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean) { events += "finished $wasFirstSync $gotNewBooks" }
                override fun onSyncError(error: Throwable) { events += "error" }
            })
        }

        assertTrue(sync(manager))
        // The callback fires once, reporting a first sync that brought new books, and no error.
        assertEquals(listOf("finished true true"), events)
        assertNull(books.getBooksByType(null).find { it.id == "old-rocket" })
        assertEquals(16, books.getBooksByType(null).size)
        assertTrue(settings.lastUpdateDate != null)

        // Categories for stories only; the Predicate answers false for any input.
        val rows = GetBooksCategories(app.resources, books, settings, Predicate<Unit?> { false }, toRow, localization, io)(BookType.STORY)
        assertEquals(listOf(BookCategory.POPULAR, BookCategory.BRAND_NEW), rows.take(2).map { it.category })
        assertEquals(listOf(BookCategory.SMALL, BookCategory.LONG), rows.takeLast(2).map { it.category })
        // Between the first two rows and the last two rows come the categories with raw values 1,
        // 5, 6 and 10.
        assertEquals(setOf(1, 5, 6, 10), rows.drop(2).dropLast(2).map { it.category.rawValue }.toSet())
        // Free books first, newest first among equals.
        assertEquals(listOf("comet-dog", "owl-moon", "hedgehog-hat", "troll-bridge"), rows[0].rows.map { it.id })
        // Titles come from the French localization.
        assertEquals("L'étoile endormie", rows.first { it.category.rawValue == 1 }.rows.first { it.id == "sleepy-star" }.title)
        assertTrue(rows.all { category -> category.rows.all { it.type == BookType.STORY } })
    }

    @Test
    fun aForcedFullSyncRunsWithoutAnArgument() = runBlocking {
        sync()
        // After one book is deleted, a forced sync with a null argument restores all 16 books and
        // clears the flag.
        DeleteBookUseCase(executor, io)("comet-dog")
        settings.shouldForceFullSync = true
        assertTrue(sync(arg = null))
        assertEquals(16, books.getBooksByType(null).size)
        assertFalse(settings.shouldForceFullSync)
    }

    @Test
    fun aSyncWhoseSaveFailsLeavesNoWriteOpenForTheNextSyncOnItsThread() {
        val oneThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        // The holder delegates everything to a real holder except save, which throws. Both syncs
        // run on the same single thread, and Realm ties transactions to their thread, so a write
        // left open by the failed sync would break the second one.
        val failing = object : RealmHolder by RealmHolderImpl() { override fun save(model: RealmModel) = error("storage full") }
        assertFalse(sync(holder = failing, dispatcher = oneThread))
        assertTrue(sync(dispatcher = oneThread))
        // Closing the dispatcher shuts down its executor thread.
        oneThread.close()
    }

    @Test
    fun searchIgnoresAccentsAndCaseAndDeleteRemovesTheBookWithItsPages() = runBlocking {
        sync()
        val search = GetBooksFromDatabase(books, toRow, localization, io)
        // "ETOILE" finds "L'étoile endormie", so the search ignores both accents and case.
        assertEquals(listOf("sleepy-star"), search("ETOILE").map { it.id })
        assertEquals(listOf("comet-dog", "saturn-rings"), search("espace").map { it.id })
        assertEquals(16, search(null).size)

        // The pages expected to remain: everything stored minus the pages of comet-dog-fr. After
        // the delete, the stored count must equal this number.
        val pages = stored(Page::class.java) - books.getPages("comet-dog-fr").size
        DeleteBookUseCase(executor, io)("comet-dog")
        assertEquals(emptyList<Any>(), search("comète"))
        assertTrue(books.getLocalizations("comet-dog").isEmpty())
        assertEquals(pages, stored(Page::class.java))
        assertNull(books.getBooksByType(null).find { it.id == "comet-dog" })
    }

    @Test
    fun audioIsDownloadedOnceVerifiedAndABadChecksumIsRetriedThenDropped() = runBlocking {
        sync()
        val events = mutableListOf<String?>()
        val analytics = object : Analytics {
            // Each event is recorded as the extras' "result" string, or as the event key when
            // there is none.
            override fun logEvent(key: String, extras: Bundle?) { events += extras?.getString("result") ?: key }
            override fun setUserProperty(name: String, value: Any?) = Unit
        }
        val errors = mutableListOf<Throwable>()
        val listener = object : listeners.AudioDownloadListener { override fun onError(error: Throwable) { errors += error } }
        val download = DownloadBookAudio(analytics, books, listener, audioFolder, OkHttpClient(), localization, GetBookAudio(audioFolder, localization, io), io)

        val file = download("sleepy-star")!!
        // The downloaded file's SHA-512 hex equals the stored checksum once that checksum is
        // uppercased.
        assertEquals(books.getAudioVoice("sleepy-star-fr")!!.checksum.uppercase(), file.sha512Hex())
        assertEquals(listOf("download_try_count", "success"), events)

        // Every checksum is overwritten, so the next download fails verification. The events show
        // one retry after failed_once and then error, the file is removed and the listener is told
        // once.
        executor.execute { realm ->
            realm.executeTransaction { realm.createQuery(AudioVoice::class).findAll().forEach { it.checksum = "00" } }
        }
        events.clear()
        assertNull(download("owl-moon"))
        assertEquals(listOf("download_try_count", "failed_once", "download_try_count", "error"), events)
        assertFalse(File(audioFolder.get(), "owl-moon/owl-moon-fr").exists())
        assertEquals(1, errors.size)

        // An error status is told to the listener too.
        executor.execute { realm ->
            realm.executeTransaction { realm.createQuery(AudioVoice::class).findAll().forEach { it.audioUrl = "${backend.apiUrl}no-such-audio.wav" } }
        }
        assertNull(download("comet-dog"))
        assertEquals(2, errors.size)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun offlineSynthesisOfAShortBookThatTheEngineFinishesAtOnceCompletes() {
        // Makes the default locale available, so the engine accepts the language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        val updateDuration = object : usecase.SuspendUseCase<BookDuration, Unit> {
            override suspend fun invoke(arg: BookDuration) = Unit
        }
        val synthesize = SynthesizeTextToFileOffline(app, logger, audioFolder, toText, GetTextToSpeechOffline(app, logger, io), updateDuration, io)
        // async on Unconfined runs the synthesis at once, up to its first suspension while it
        // waits for the engine.
        val result = CoroutineScope(io).async { synthesize(SynthesizeTextToFileArg(LocalizedBookId("b", "b-fr"), listOf("La lune dort."))) }

        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The engine reports the utterance done as soon as it is asked for it.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
        // Initializing the engine lets the use case make its request, which the shadow then
        // completes.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)

        // With everything Unconfined, the result is complete straight after init, with no further
        // waiting.
        assertTrue(result.isCompleted)
        assertEquals("b-fr.tts.wav", (result.getCompleted() as Result.Success).file.name)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun offlineSynthesisOfALongBookIsMadeInPartsAndJoined() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault())
        val durations = mutableListOf<BookDuration>()
        val updateDuration = object : usecase.SuspendUseCase<BookDuration, Unit> {
            override suspend fun invoke(arg: BookDuration) { durations += arg }
        }
        val synthesize = SynthesizeTextToFileOffline(app, logger, audioFolder, toText, GetTextToSpeechOffline(app, logger, io), updateDuration, io)
        // 25 pages, each "Page n " followed by 25 repeats of the 8-character "la lune ": 9 × 7 +
        // 16 × 8 + 25 × 200 = 5,191 characters, which the assertions expect in three parts.
        val pages = (1..25).map { "Page $it " + "la lune ".repeat(25) }
        val result = CoroutineScope(io).async { synthesize(SynthesizeTextToFileArg(LocalizedBookId("b", "b-fr"), pages)) }

        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        val parts = mutableListOf<ByteArray>()
        // Each pass writes a WAV into the file the engine was last asked for and reports the
        // utterance done, until the use case finishes.
        while (!result.isCompleted) {
            // The engine writes each part, then reports it done.
            val part = StubBackend.wav("part${parts.size}", 1).also { parts += it }
            shadowOf(tts).lastSynthesizeToFile.writeBytes(part)
            shadowOf(tts).utteranceProgressListener.onDone("magician_utterance_id")
        }

        val merged = (result.getCompleted() as Result.Success).file
        assertEquals(3, parts.size)
        assertEquals("b-fr.tts.wav", merged.name)
        // 44 bytes is the canonical PCM WAV header. The merged audio data must equal the parts'
        // audio data joined in order.
        assertEquals(parts.flatMap { it.drop(44) }, merged.readBytes().drop(44))
        // Only the merged file is left in its folder, so the part files are removed.
        assertEquals(listOf("b-fr.tts.wav"), merged.parentFile!!.list()!!.toList())
        // The duration is updated once, for b-fr.
        assertEquals(listOf("b-fr"), durations.map { it.bookLocalizationId })
    }

    @Test
    fun belowApi29AnAudioFileThePlayerCannotOpenHasNoDuration() {
        val file = File(app.filesDir, "broken.api.mp3").apply { writeText("not audio") }
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to P through reflection to take the path for API levels below 29; finally
        // restores it, so other tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            // A file the player cannot open yields a duration of 0.
            assertEquals(0, file.getMediaDurationSeconds(app))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
