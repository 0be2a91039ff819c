/*
 * Declares what the presenter can make the reader screen do. It covers showing the book's details
 * and text, switching among audio, silent and text-only modes, and reporting errors or locks. It
 * also covers playing audio and opening the quiz, continuation or share flows.
 */
package app.book

import android.content.Intent
import android.widget.TextView
import app.book.model.BookPlayerData
import com.bridano.lorvirio.mappers.models.ContributorData
import java.io.File

/** The reader screen as BookPresenter drives it. */
interface BookView {
    fun showSummary(bookId: String)
    fun setBookTitle(title: String?)
    fun showBookInfo()
    fun showGiftAnimation()
    fun setPlayerData(data: BookPlayerData)
    /**
     * The presenter chooses how the cover loads on each call through the usePicasso flag.
     */
    fun loadCover(coverUrl: String, usePicasso: Boolean)
    fun setAuthor(author: ContributorData)
    fun setPages(pages: List<TextView>)
    fun setFontSize(size: Int)
    fun setTextColor(color: Int)
    fun showMineBookState(isPremium: Boolean)
    fun hideSigns()
    fun showUnavailable()
    fun disableAutoScroll()
    fun showVolumeWarning()
    fun showSilentPlayer()
    fun showReadWithoutAudio()
    fun showAudioMode(withLoader: Boolean)
    fun showAudioControls()
    fun showAudioPlayer()
    fun hideLoading()
    fun showNoAudioError()
    fun showPaymentRequired()
    fun showSynthesizedDuration(duration: String)
    fun showSynthesisError()
    fun playAudio(file: File, autoStart: Boolean)
    fun playBackgroundMusic()
    /**
     * Takes the same Long progression that the presenter receives from the screen's callbacks.
     */
    fun showRestartDialog(progression: Long)
    /**
     * The progression is nullable, so the presenter may call this without a position.
     */
    fun playFrom(progression: Long?)
    fun startQuizActivity(intent: Intent)
    fun showQuizLocked(remaining: Int)
    fun showContinueLocked(remaining: Int)
    fun startContinuationActivity()
    fun showExistingContinuation(bookId: String)
    fun shareText(message: String)
}
