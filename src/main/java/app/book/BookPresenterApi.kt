package app.book

/** What the reader screen asks of its presenter (BookPresenter). */
interface BookPresenterApi {
    var view: BookView
    var bookId: String
    var isReadAloud: Boolean

    fun start()
    fun stop()
    fun onResume()
    fun onPause()
    fun onSummaryDismissed()
    fun onListenClick()
    fun onReadWithoutAudio()
    fun startAudioIfNeeded()
    fun onPlaybackPaused()
    fun onLowVolumeDetected()
    fun onProgressionSelected(progression: Long)
    fun onProgressionUpdated(progression: Long)
    fun onProgressionRestored(progression: Long)
    fun onQuizClick()
    fun launchQuizIntent()
    fun onSignContinueClick()
    fun onShareClick()
}
