/*
 * Forwards playback commands to a PlayerViewApi, which must first be supplied through accept or
 * the view property, because view and bookPlayerData are lateinit and throw if read before being
 * set. The last file passed to play is kept so that clearRecord can delete it later.
 */
package app.player

import app.book.model.BookPlayerData
import app.extensions.deleteIfExists
import com.bridano.lorvirio.providers.Provider
import kotlinx.coroutines.Job
import java.io.File

class PlayerPresenterImpl(private val bgMusicProvider: Provider<Int>) : PlayerPresenter {

    override lateinit var view: PlayerViewApi

    override fun accept(value: PlayerViewApi) {
        view = value
    }
    override lateinit var bookPlayerData: BookPlayerData
    private var job: Job? = null
    private var record: File? = null

    override fun playBackgroundMusic() {
        view.playBackgroundMusic()
    }

    override fun resumePlayback() {
        view.resumePlayback(bookPlayerData.musicIncluded)
    }


    override fun play(record: File, autoPlay: Boolean) {
        this.record = record
        job?.cancel()
        view.playFile(record, autoPlay)
    }

    override fun start() {
        // The background music is read from the provider on every start, so a changed setting applies.
        view.loadBackgroundMusic(bgMusicProvider.get())
    }

    override fun stop() {
        job?.cancel()
    }

    override fun clearRecord() {
        // Does nothing when play has not been called yet, since record is still null.
        record?.deleteIfExists()
    }
}
