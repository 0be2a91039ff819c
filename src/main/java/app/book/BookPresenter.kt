/*
 * Presents a book reading screen: start loads the book, pushes its text, cover, author and player
 * data to the view, and the other methods respond to view events for listening, silent reading,
 * quiz, sharing, story continuation and playback callbacks. The fields readMode, canResume,
 * audioLoaded, finished and progression are shared state that decides what startAudioIfNeeded
 * does. Nearly every coroutine runs in a scope whose parent is job, which start creates, so start
 * must run before any handler that launches, and stop cancels all of them. On listen, books in the
 * MINE category get audio synthesized from their page texts when online, and other books download
 * audio after a checksum check on any cached file.
 */
package app.book

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import app.analytics.Analytics
import app.book.model.BookData
import app.book.model.BookPlayerData
import app.book.model.BookProgression
import app.book.model.ReadMode
import app.book.model.Result
import app.book.model.SynthesizeTextToFileArg
import dispatchers.DispatcherProvider
import app.extensions.putIntArg
import app.extensions.putStringArg
import app.extensions.sha512Hex
import app.mapper.Mapper
import app.domain.BookRepository
import settings2.SettingsRepository
import usecase.SuspendUseCase
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.LocalizedBookId
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Page
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.providers.Provider
import com.squareup.picasso.Picasso
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

class BookPresenter(
    private val resources: Resources,
    private val errorLogger: Logger,
    private val settingsRepository: SettingsRepository,
    private val bookRepository: BookRepository,
    private val appPlayStoreUrlProvider: Provider<String>,
    private val deviceVolumeInPercentProvider: Provider<Int>,
    private val secondsToDurationMapper: Mapper<Int, String>,
    private val bookLocalizationToQuizIntentMapper: Mapper<BookLocalization, Intent?>,
    private val getBook: SuspendUseCase<String, BookData?>,
    private val getBookAudio: SuspendUseCase<String, File?>,
    private val updateBookProgression: SuspendUseCase<BookProgression, Unit>,
    private val synthesizeTextToFile: SuspendUseCase<SynthesizeTextToFileArg, Result>,
    private val testNetworkStatus: SuspendUseCase<Nothing?, Boolean>,
    private val downloadBookAudio: SuspendUseCase<String, File?>,
    private val getBookContinuationFromDatabase: SuspendUseCase<String, BookLocalization?>,
    private val dispatcher: CoroutineDispatcher
) : BookPresenterApi {

    /**
     * view and bookId are lateinit, so they must be assigned before start or any handler reads
     * them.
     */
    override lateinit var view: BookView
    override lateinit var bookId: String
    /**
     * When true, start hides the title and plays the gift animation, and onGiftAnimationAlmostDone
     * later shows what start skipped.
     */
    override var withGiftAnimation: Boolean = false
    private var synthesizing = false
    /**
     * Set true only after loadAudio finds a file; together with the infinite loop setting it gates
     * startAudioIfNeeded.
     */
    private var audioLoaded = false
    /**
     * Playback position in milliseconds, seeded from the stored localization in start and updated
     * by saveProgression.
     */
    private var progression: Long = 0
    private var book: BookData? = null
    /**
     * Null until the user picks a mode; onBackPressed resets it to null.
     */
    private var readMode: ReadMode? = null
    /**
     * Starts true and is cleared by back, pause and completion, after which isResumable is always
     * false.
     */
    private var canResume = true
    private var finished = false
    /**
     * Created in each start call and used as the parent of every launched scope, so cancelling it
     * stops them all.
     */
    private lateinit var job: Job
    private var progressionJob: Job? = null
    private var listenJob: Job? = null

    override fun onTextTouched() {
        // The volume is a percentage, so 4 triggers the warning and 5 does not.
        val value = deviceVolumeInPercentProvider.get()

        if (value < 5) {
            view.disableAutoScroll()
            view.showVolumeWarning()
        }
    }

    /**
     * Clearing readMode and canResume means that listening again from the summary starts from the
     * position given here and does not offer the stored one.
     */
    override fun onBackPressed(progression: Long) {
        // This runs before readMode is cleared because saveProgression persists only while
        // readMode is READ_WITH_AUDIO.
        saveProgression(progression)
        readMode = null
        canResume = false
        view.showSummary(bookId)
    }

    override fun onProgressionUpdated(progression: Long) {}

    override fun onPause() {
        // Background music is played only when the user chose to listen.
        if (readMode == ReadMode.READ_WITH_AUDIO) {
            view.playBackgroundMusic()
        }
    }

    override fun launchQuizIntent() {
        // A new scope is built on each call but shares job, so stop still cancels it. A null
        // intent from the mapper starts nothing.
        val scope = CoroutineScope(dispatcher + job)
        scope.launch {
            book?.bookLocalization?.let { bookLocalization ->
                val intent = bookLocalizationToQuizIntentMapper.map(bookLocalization)
                intent?.let { view.startQuizActivity(it) }
            }
        }
    }

    override fun onQuizClick() {
        view.disableAutoScroll()

        // Remaining free quizzes, -1 for premium users
        val research = if (settingsRepository.isPremium) -1 else 3 - settingsRepository.quizCount

        Analytics.DEFAULT.logEvent("book_quiz_click", Bundle().putStringArg("value", research.toString()))

        if (settingsRepository.isPremium) {
            launchQuizIntent()
        } else {
            val scope = CoroutineScope(dispatcher + job)
            scope.launch {
                // For non-premium users the quiz opens whenever the localization has a quizId. The
                // locked view appears only when the book, localization or quizId is missing.
                book?.bookLocalization?.quizId?.let {
                    launchQuizIntent()
                } ?: view.showQuizLocked(research.coerceAtLeast(0))
            }
        }
    }

    override fun onShareClick() {
        val scope = CoroutineScope(dispatcher + job)
        scope.launch {
            val bookLocalization = book?.bookLocalization

            bookLocalization?.let {
                // Nursery rhymes use a different message, and both strings take the title and the
                // store URL as format arguments.
                val resource = if (book?.book?.type == BookType.NURSERY_RHYME.rawValue)
                    R.string.book_share_nursery_rhyme
                else
                    R.string.book_share

                val message = resources.getString(resource, bookLocalization.title, appPlayStoreUrlProvider.get())

                view.shareText(message)
            }
        }
    }

    override fun onGiftAnimationAlmostDone() {
        // These are the calls start skips when the gift animation is on.
        view.showSummary(bookId)
        view.setBookTitle(book?.bookLocalization?.title)
        view.showBookInfo()
    }

    override fun onSummaryDismissed() {
        val scope = CoroutineScope(dispatcher + job)
        scope.launch {
            book?.bookLocalization?.let {
                // The silent player appears only before a read mode is chosen and when there is no
                // saved position to resume.
                if (readMode == null && !isResumable(it)) {
                    view.showSilentPlayer()
                }
            }
        }
    }

    /**
     * Clearing canResume makes isResumable false, so startAudioIfNeeded offers no restart dialog.
     * Clearing audioLoaded skips it entirely unless infinite loop is on.
     */
    override fun onPlaybackPaused(progression: Long) {
        saveProgression(progression)
        canResume = false
        audioLoaded = false
    }

    /**
     * Silent reading sets the mode before showing the silent player, so onPause plays no music
     * afterwards.
     */
    override fun onReadWithoutAudio() {
        readMode = ReadMode.READ_WITHOUT_AUDIO
        view.showReadWithoutAudio()
        view.showSilentPlayer()
    }

    override fun onListenClick() {
        readMode = ReadMode.READ_WITH_AUDIO
        listenJob = CoroutineScope(dispatcher + job).launch {
            val bookAudio = getBookAudio(bookId)
            val hasAudio = bookAudio != null
            // The argument is true when no cached audio file exists.
            view.showAudioMode(!hasAudio)

            if (book?.book?.category == BookCategory.MINE.rawValue && hasAudio) {
                readMode = ReadMode.READ_WITH_AUDIO
                view.showAudioControls()
                loadAudio()
                return@launch
            }

            if (book?.book?.category == BookCategory.MINE.rawValue) {
                // Offline, own books fall back to silent reading, because synthesis cannot run.
                if (!SuspendUseCase.execute(testNetworkStatus)) {
                    readMode = ReadMode.READ_WITHOUT_AUDIO
                    view.showNoAudioError()
                    view.showReadWithoutAudio()
                    return@launch
                }

                readMode = ReadMode.READ_WITH_AUDIO
                view.showAudioMode(true)

                val result = synthesizeTextToFile()

                // Payment required only shows the paywall. Success shows the duration, mapped from
                // seconds, and loads the new file. Error logs its message when there is one.
                when (result) {
                    is Result.PaymentRequired -> {
                        view.showPaymentRequired()
                    }
                    is Result.Success -> {
                        view.hideLoading()
                        view.showSynthesizedDuration(secondsToDurationMapper.map(result.duration))
                        loadAudio()
                    }
                    is Result.Error -> {
                        result.message?.let(errorLogger::log)
                        view.showSynthesisError()
                    }
                }
            } else {
                if (bookAudio != null) {
                    // Drop a cached audio file whose checksum no longer matches the voice
                    book?.bookLocalization?.let { bookLocalization ->
                        val voice = bookRepository.getAudioVoice(bookLocalization.id)
                        // A missing voice or checksum compares unequal to the hex string, so the
                        // cached file is deleted in that case too.
                        val matchingChecksum = voice?.checksum?.uppercase() == bookAudio.sha512Hex()

                        if (!matchingChecksum) {
                            bookAudio.delete()
                        }
                    }
                }

                // The download runs whether or not the cached file was kept. A null result marks
                // the book unavailable.
                val audioFile = downloadBookAudio(bookId)

                if (audioFile != null) {
                    view.hideLoading()
                    view.showAudioPlayer()
                    loadAudio()
                } else {
                    view.showUnavailable()
                }
            }
        }
    }

    override fun onPlaybackCompleted() {
        // Marking finished makes startAudioIfNeeded play on without a seek. Keeping audioLoaded
        // under infinite loop lets the next call run.
        canResume = false
        finished = true

        if (!settingsRepository.isPlaybackInfiniteLoop) {
            audioLoaded = false
        }
    }

    override fun onSignContinueClick() {
        view.disableAutoScroll()

        // Remaining free continuations, -1 for premium users
        val research = if (settingsRepository.isPremium) -1 else 3 - settingsRepository.storyContinuationCount

        Analytics.DEFAULT.logEvent("book_story_continuation_click", Bundle().putStringArg("value", research.toString()))

        val scope = CoroutineScope(dispatcher + job)
        scope.launch {
            // An existing continuation in the database wins over the premium check and opens by
            // its own bookId.
            val bookTranslation = getBookContinuationFromDatabase(bookId)

            if (bookTranslation != null) {
                view.showExistingContinuation(bookTranslation.bookId)
            } else {
                if (settingsRepository.isPremium) {
                    view.startContinuationActivity()
                } else {
                    view.showContinueLocked(research.coerceAtLeast(0))
                }
            }
        }
    }

    override fun start() {
        // A fresh Job on each start means a start after stop gets working scopes again.
        job = Job()

        val scope = CoroutineScope(dispatcher + job)
        scope.launch {
            val bookData = getBook(bookId)

            if (bookData == null) {
                // With no book data, only the font size and text color are applied before
                // returning.
                view.showUnavailable()
                view.setFontSize(settingsRepository.fontSize)
                view.setTextColor(settingsRepository.storyTextColor.color)
                return@launch
            }

            book = bookData
            progression = bookData.bookLocalization.progression

            if (withGiftAnimation) {
                view.setBookTitle(null)
                view.showGiftAnimation()
            } else {
                view.setBookTitle(bookData.bookLocalization.title)
                view.showBookInfo()
                view.showSummary(bookId)
            }

            // Picasso's get is a blocking call, so it runs on the IO dispatcher. Any failure
            // yields a null bitmap rather than aborting start.
            val bitmap = withContext(DispatcherProvider.io()) {
                try {
                    Picasso.get().load(bookData.book.coverUrl).get()
                } catch (ex: Exception) {
                    null
                }
            }

            view.setPlayerData(BookPlayerData(bookData.bookLocalization.title, bitmap, bookData.bookLocalization.musicIncluded))
            // Without the gift animation the second argument is true.
            view.loadCover(bookData.book.coverUrl, !withGiftAnimation)
            view.setAuthor(bookData.author)
            view.setPages(bookData.pages)
            updateQuizState()
            view.setFontSize(settingsRepository.fontSize)
            view.setTextColor(settingsRepository.storyTextColor.color)
        }
    }

    override fun stop() {
        // stop can be called before start has created job.
        if (::job.isInitialized) {
            job.cancel()
        }

        progressionJob?.cancel()
        listenJob?.cancel()
    }

    override fun startAudioIfNeeded() {
        if (audioLoaded || settingsRepository.isPlaybackInfiniteLoop) {
            val scope = CoroutineScope(dispatcher + job)
            scope.launch {
                book?.bookLocalization?.let { bookLocalization ->
                    val duration = bookLocalization.duration * 1000

                    when {
                        // The order matters. A resumable position offers the restart dialog;
                        // otherwise playback goes on without a seek when under 5000 ms remain or
                        // playback already finished. Example: 120000 - 117000 = 3000, so no seek.
                        isResumable(bookLocalization) -> view.showRestartDialog(progression)
                        duration - progression < 5000 -> view.playFrom(null)
                        finished -> view.playFrom(null)
                        else -> view.playFrom(progression)
                    }

                    return@launch
                }

                // Reached only when no localization is loaded, so playback starts from the
                // beginning.
                view.playFrom(null)
            }
        }
    }

    private fun saveProgression(progression: Long) {
        // The in-memory position is always updated, but it is logged and persisted only in audio
        // mode. For example, 65432 ms is logged as value_num 65.
        this.progression = progression

        if (readMode == ReadMode.READ_WITH_AUDIO) {
            Analytics.DEFAULT.logEvent(
                "book_progression_in_seconds",
                Bundle().putIntArg("value_num", (progression / 1000).toInt()).putStringArg("value", bookId)
            )

            // Each call replaces progressionJob. Earlier saves still belong to job, so stop
            // cancels them as well.
            progressionJob = CoroutineScope(dispatcher + job).launch {
                updateBookProgression(BookProgression(bookId, progression))
            }
        }
    }

    private fun isResumable(bookLocalization: BookLocalization): Boolean {
        // This reads the stored localization progression, not the in-memory field. With a duration
        // of 120, a stored position of 30000 is resumable, while 4000 is not, and neither is
        // 116000, which leaves only 4000 ms.
        val duration = bookLocalization.duration * 1000
        return canResume && bookLocalization.progression > 5000 && duration - bookLocalization.progression > 5000
    }

    private suspend fun loadAudio(autoStart: Boolean = false) {
        // The file is read again from the cache, so this must follow a successful download or
        // synthesis. Every call here uses autoStart false.
        val bookAudio = getBookAudio(bookId)

        bookAudio?.let {
            view.playAudio(bookAudio, autoStart)
            audioLoaded = true
        }
    }

    private suspend fun synthesizeTextToFile(): Result {
        // A missing localization returns an Error without calling the use case, and onListenClick
        // then logs it and shows the synthesis error.
        val bookLocalization = book?.bookLocalization
            ?: return Result.Error("bookLocalization not found")

        synthesizing = true

        // Texts are taken from each page's contentText in the order the repository returns them.
        val texts = bookRepository
            .getPages(bookLocalization.id)
            .map(Page::contentText)

        val result = synthesizeTextToFile.invoke(
            SynthesizeTextToFileArg(
                LocalizedBookId(bookId, bookLocalization.id),
                texts
            )
        )

        synthesizing = false

        return result
    }

    private fun updateQuizState() {
        // Own books get the mine state, which depends on premium status. All other books have
        // their signs hidden.
        if (book?.book?.category == BookCategory.MINE.rawValue) {
            view.showMineBookState(settingsRepository.isPremium)
        } else {
            view.hideSigns()
        }
    }
}
