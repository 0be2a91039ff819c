package app.extensions

import android.annotation.SuppressLint
import android.net.Uri

import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer

import androidx.media3.common.MediaItem

import java.io.File

/**
 * Shared by both play helpers so raw resources and files get the same autoplay and loop handling.
 */
private fun ExoPlayer.setItemAndPlay(
    mediaItem: MediaItem,
    autoPlay: Boolean,
    loop: Boolean,
) {
    setMediaItem(mediaItem)
    playWhenReady = autoPlay
    // 2 repeats everything, 0 turns repeating off
    repeatMode = if (loop) 2 else 0
    prepare()
}

/**
 * RawResourceDataSource is an unstable Media3 API, so its opt-in lint check is suppressed.
 */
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
    // Rewinds to position 0 before j() is called.
    seekTo(0)
    play()
}
