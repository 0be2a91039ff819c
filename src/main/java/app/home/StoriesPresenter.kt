/*
 * Drives the home screen's story list. start opens onboarding when needed, then either shows
 * progress or loads story categories, and in the background checks the network, updates the
 * garland, syncs books from the server and, for a new user, loads categories after that sync.
 * Every coroutine runs on dispatcher plus the job made in start, and blocking calls move to
 * AppDispatchers.io(). So start must come before onRetry, loadBook or removeBook, and stop cancels
 * all of them together.
 */
package app.home

import app.mapper.Mapper
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow
import com.bridano.lorvirio.usecases.GetBooksFromServer
import dispatchers.AppDispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import predicate.Predicate
import app.domain.ModelResolver
import settings2.SettingsRepository
import usecase.SuspendUseCase
import app.ui.base.Sink.Companion.letOrElse

/**
 * Presenter for the story list. accept must be called before start, or any getView call throws
 * because view is still unset.
 */
class StoriesPresenter(
    private val errorLogger: Logger,
    private val settingsRepository: SettingsRepository,
    private val modelResolver: ModelResolver,
    private val canShowErrorsPredicate: Predicate<Unit?>,
    private val canGoToBook: Predicate<BookRow>,
    private val shouldPromptAppReviewPredicate: Predicate<Unit?>,
    private val shouldActivateChristmasModePredicate: Predicate<Unit?>,
    private val hasAnyMagicianThemePredicate: Predicate<Unit?>,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    private val bookToRow: Mapper<Pair<Book, BookLocalization>, BookRow>,
    private val getBooksFromServer: SuspendUseCase<GetBooksFromServer.GetBooksFromServerData, Boolean>,
    private val getBooksCategories: SuspendUseCase<BookType, List<BookCategoryData>>,
    private val testNetworkStatus: SuspendUseCase<Nothing?, Boolean>,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    private val deleteBook: SuspendUseCase<String, Unit>,
    private val dispatcher: CoroutineDispatcher
) : HomePresenter {

    private lateinit var view: HomeView
    /**
     * Read by every launch in this class, so calling onRetry, loadBook or removeBook before start
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var job: Job
    /**
     * Holds only the most recent coroutine launched by onRetry or loadBook. stop cancels it with
     * the whole job.
     */
    private var refreshJob: Job? = null

    // evaluated once, when the presenter is created
    private val isNewUser = settingsRepository.lastUpdateDate == null

    fun getView() = view

    override fun start() {
        // A new Job on each start lets the presenter launch again after stop has cancelled the
        // previous one.
        job = Job()

        if (!settingsRepository.isOnboardingDisplayed) {
            getView().openOnboarding()
        }

        if (isNewUser) {
            getView().showProgress()
        } else {
            onRetry()
        }

        // launch returns at once, so updatePremiumIcon runs before this block finishes.
        CoroutineScope(dispatcher + job).launch {
            // only a new user without network stops here
            if (withContext(AppDispatchers.io()) {
                    // Passes null because the use case's input type is Nothing?.
                    testNetworkStatus.get(null)
                } || !isNewUser) {
                // Runs only after the network test returns, so the garland updates after the view
                // is already showing.
                updateChristmasGarland()

                withContext(AppDispatchers.io()) {
                    // the first parameter keeps its default value
                    getBooksFromServer.get(GetBooksFromServer.GetBooksFromServerData(isFirstSync = isNewUser))
                }

                if (isNewUser) {
                    onRetry()
                }
            } else {
                getView().showEmptyState()
            }
        }
        updatePremiumIcon()
    }

    override fun stop() {
        refreshJob?.cancel()
        job.cancel()
    }

    override fun onBookSelected(book: BookRow) {
        // When canGoToBook rejects the row, the user sees the premium purchase message and the
        // book screen does not open.
        if (canGoToBook.apply(book)) {
            getView().openBookScreen(book.id)
        } else {
            getView().showPurchaseMessage(R.string.buy_premium_books)
        }
    }

    override fun loadBook(bookId: String?) {
        // Replaces any earlier refreshJob reference, but the earlier coroutine keeps running under
        // job.
        refreshJob = CoroutineScope(dispatcher + job).launch {
            val bookRow = withContext(AppDispatchers.io()) {
                // The view is left unchanged when the id resolves to no book or the book has no
                // localization.
                modelResolver.getBook(bookId)?.let { book ->
                    getBookLocalization.get(book.id)?.let { localization ->
                        bookToRow.map(book to localization)
                    }
                }
            }

            bookRow?.let {
                getView().addOrUpdateBook(bookRow)
            }
        }
    }

    override fun accept(view: HomeView) {
        this.view = view
    }

    override fun onRetry() {
        // Progress shows at once, before the categories coroutine starts.
        getView().showProgress()

        refreshJob = CoroutineScope(dispatcher + job).launch {
            val categories = withContext(AppDispatchers.io()) {
                getBooksCategories.get(BookType.STORY)
            }

            // Both branches are bound to the view taken at this point, and the category list is
            // handed to letOrElse to choose between them.
            letOrElse(categories, getView()::showCategories, getView()::clearBooks)
        }

        // With magicianCount 0, nothing here hides the button. It is only shown, and this does not
        // wait for categories.
        if (settingsRepository.magicianCount >= 1) {
            getView().showSurpriseButton()
        }
    }

    override fun onNewBooksAvailable() {
        getView().showNewBooksIndicator()
    }

    override fun removeBook(book: BookRow) {
        // Not stored in refreshJob. onBookDeleted is called only after deleteBook returns, on
        // dispatcher rather than io.
        CoroutineScope(dispatcher + job).launch {
            deleteBook.get(book.id)
            getView().onBookDeleted(book)
        }
    }

    override fun onPremiumChanged() {
        updatePremiumIcon()
    }

    override fun handleError(exception: Throwable) {
        if (canShowErrorsPredicate.apply(null)) {
            getView().showError(throwableToStringMapper.map(exception))
        }
        // The error is logged whether or not it was shown to the user.
        errorLogger.logThrowable(exception)
    }

    override fun onResume() {
        if (shouldPromptAppReviewPredicate.apply(null)) {
            getView().showAppReview()
        }
    }

    override fun onSurpriseClicked() {
        ensureMagicianTheme {
            getView().openSurpriseScreen()
        }
    }

    override fun onMagicianClicked() {
        ensureMagicianTheme { getView().openMagicianScreen() }
    }

    /**
     * When no magician theme exists, this clears the inserted flag, shows the missing-themes dialog
     * and skips onCheckSuccess.
     */
    private fun ensureMagicianTheme(onCheckSuccess: () -> Unit) {
        if (!hasAnyMagicianThemePredicate.apply(null)) {
            settingsRepository.isMagicianThemesInserted = false
            getView().showMissingThemesDialog()
            return
        }

        onCheckSuccess()
    }

    private fun updateChristmasGarland() {
        // The forced-mode setting wins. The predicate is checked only when it is false.
        if (settingsRepository.isForceChristmasMode || shouldActivateChristmasModePredicate.apply(
                null
            )
        ) {
            getView().showChristmasGarland()
        } else {
            getView().hideChristmasGarland()
        }
    }

    /**
     * Called at the end of start and again from onPremiumChanged, so the icon follows the current
     * isPremium value.
     */
    private fun updatePremiumIcon() {
        if (settingsRepository.isPremium) {
            getView().showPremiumIcon()
        } else {
            getView().hidePremiumIcon()
        }
    }

    private companion object
}
