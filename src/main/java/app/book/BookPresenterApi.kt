/*
 * Declares what the reader screen expects from its presenter. The screen holds the view, book id
 * and gift-animation flag as properties, and reports lifecycle, playback, touch and button events
 * through the methods.
 */
package app.book

/** What the reader screen asks of its presenter (BookPresenter). */
interface BookPresenterApi {
    var view: BookView
    var bookId: String
    var withGiftAnimation: Boolean

    fun start()
    fun stop()
    fun onGiftAnimationAlmostDone()
    fun onPause()
    fun onSummaryDismissed()
    fun onListenClick()
    fun onReadWithoutAudio()
    fun startAudioIfNeeded()
    fun onPlaybackCompleted()
    fun onTextTouched()
    /**
     * Back press, progress updates and playback pauses each hand the presenter the current
     * progression as a Long.
     */
    fun onBackPressed(progression: Long)
    fun onProgressionUpdated(progression: Long)
    fun onPlaybackPaused(progression: Long)
    fun onQuizClick()
    fun launchQuizIntent()
    fun onSignContinueClick()
    fun onShareClick()
}
