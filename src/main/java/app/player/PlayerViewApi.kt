/*
 * Playback operations the view offers its presenter, which it also exposes.
 */
package app.player

import java.io.File

interface PlayerViewApi {
    val presenter: PlayerPresenter
    fun playFile(file: File, autoPlay: Boolean)
    fun playBackgroundMusic()
    fun loadBackgroundMusic(musicResId: Int)
    fun resumePlayback(musicIncluded: Boolean)
}
