package app.player

import java.io.File

/**
 * Playback surface that a PlayerPresenter controls through these calls.
 */
interface PlayerView2 {
    fun playFile(file: File, autoPlay: Boolean)
    fun pausePlayback()
    fun setVolume(music: Int)
    fun setMusicIncluded(musicIncluded: Boolean)
}
