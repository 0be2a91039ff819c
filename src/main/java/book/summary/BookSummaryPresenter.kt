/*
 * Loads a book's summary and audio state on the given dispatcher and pushes them to the attached
 * view. accept, setBookId and start must come in that order because start's coroutine reads the
 * lateinit view and id, and stop cancels the job that start created. The loaded summary is kept so
 * that onAuthorClick can open the author's site.
 */
package book.summary

import com.bridano.lorvirio.scenes.book.models.BookSummaryData
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import settings2.SettingsRepository
import app.usage.AppUsageCounter
import usecase.SuspendUseCase

class BookSummaryPresenter(
    private val appUsageCounter: AppUsageCounter,
    private val settingsRepository: SettingsRepository,
    private val getBookSummaryData: SuspendUseCase<String, BookSummaryData?>,
    private val getBookAudio: SuspendUseCase<String, File?>,
    private val dispatcher: CoroutineDispatcher,
) : BookSummaryContract {

    override fun accept(view: BookSummaryView) {
        this.view = view
    }

    override fun onTutorialFinished() {
        settingsRepository.isTutoDownloadedDisplayed = true
    }

    override fun setBookId(bookId: String) {
        this.bookId = bookId
    }

    /**
     * Does nothing until a summary has loaded, or when the author has no website.
     */
    override fun onAuthorClick() {
        summaryData
            ?.author
            ?.websiteUrl
            ?.let {
                getView().openUrl(it)
            }
    }

    override fun start() {
        // Each start makes a fresh Job, so a stop from an earlier display cannot cancel the new
        // load.
        job = Job()
        CoroutineScope(dispatcher + job).launch {
            // A null summary ends the load with nothing shown.
            val summaryData = getBookSummaryData(getBookId()) ?: return@launch
            setSummaryData(summaryData)
            getView().showSummary(summaryData)
            getView().setDuration(summaryData.duration)

            // The downloaded state is shown only when audio exists for the same id.
            if (getBookAudio(getBookId()) != null) {
                getView().showDownloaded(
                    withTuto = !(settingsRepository.isTutoDownloadedDisplayed || appUsageCounter.getLaunchCount() < 2) // Wait for second app launch before showing the tutorial
                )
            }
        }
    }

    override fun stop() {
        job.cancel()
    }

    private lateinit var view: BookSummaryView
    private lateinit var job: Job

    private lateinit var bookId: String

    private var summaryData: BookSummaryData? = null

    private fun getView(): BookSummaryView = view
    private fun getBookId(): String = bookId
    private fun setSummaryData(summaryData: BookSummaryData) {
        this.summaryData = summaryData
    }
}
