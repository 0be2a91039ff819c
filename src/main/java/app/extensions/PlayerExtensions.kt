/*
 * ExoPlayer helpers that load a raw resource or a local file as the single media item and prepare
 * it. Playback starts once the player is ready only when autoPlay is set, and loop repeats the
 * item through REPEAT_MODE_ALL.
 */
package app.extensions

import android.annotation.SuppressLint
import android.net.Uri

import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer

import androidx.media3.common.MediaItem
import androidx.media3.common.Player

import java.io.File

private fun ExoPlayer.setItemAndPlay(
    mediaItem: MediaItem,
    autoPlay: Boolean,
    loop: Boolean,
) {
    setMediaItem(mediaItem)
    playWhenReady = autoPlay
    repeatMode = if (loop) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
    // prepare comes last, so the item, the play flag and the repeat mode are already set when
    // loading begins.
    prepare()
}

@SuppressLint("UnsafeOptInUsageError")
internal fun ExoPlayer.playRawResource(
    resId: Int,
    autoPlay: Boolean = false,
    loop: Boolean = false,
) {
    setItemAndPlay(
        mediaItem = MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(resId)),
        autoPlay = autoPlay,
        loop = loop,
    )
}

internal fun ExoPlayer.playFile(
    file: File,
    autoPlay: Boolean = false,
    loop: Boolean = false,
) {
    setItemAndPlay(
        mediaItem = MediaItem.fromUri(Uri.fromFile(file)),
        autoPlay = autoPlay,
        loop = loop,
    )
}

internal fun ExoPlayer.restart() {
    // Rewinds to position 0 before play() is called.
    seekTo(0)
    play()
}
