package app.player

import app.book.model.BookPlayerData
import app.ui.base.Sink
import java.io.File

/**
 * Drives a PlayerViewApi for the playback of one book.
 */
interface PlayerPresenter : Sink<PlayerViewApi> {
    var view: PlayerViewApi
    var bookPlayerData: BookPlayerData
    fun playBackgroundMusic()
    fun resumePlayback()
    fun play(record: File, autoPlay: Boolean)
    fun start()
    fun stop()
    fun clearRecord()
}
