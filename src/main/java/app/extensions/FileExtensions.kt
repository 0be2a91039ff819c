/*
 * Copies streams into files, reads a media file's duration in whole seconds, and deletes or hashes
 * files. Both copy routines close the input and the output through use. The suspend variant checks
 * for coroutine cancellation before opening the output and after each read. Duration comes from
 * MediaMetadataRetriever on Android Q and later, and from MediaPlayer before that.
 */
package app.extensions

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.ensureActive

import kotlin.coroutines.coroutineContext

@Throws(FileNotFoundException::class)
internal fun InputStream.copyToFile(file: File) {
    use { input -> FileOutputStream(file).use { output -> input.copyTo(output) } }
}

@Throws(IOException::class)
internal suspend fun InputStream.copyToFileSuspend(file: File) {
    coroutineContext.ensureActive()
    use { input ->
        FileOutputStream(file).use { output ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var c: Int
            // read returns -1 only at end of stream, so the loop keeps going after a zero-byte
            // read and stops only on -1.
            while (input.read(buffer).also { c = it } >= 0) {
                coroutineContext.ensureActive()
                output.write(buffer, 0, c)
            }
        }
    }
}

@Suppress("NewApi")
internal fun File.getMediaDurationSeconds(
    context: Context,
): Int {
    if (!exists() || length() < 1) {
        return 0
    }
    val durationSeconds: Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaMetadataRetriever().use { mmr ->
                mmr.setDataSource(absolutePath)
                // The metadata value is milliseconds stored as text, and integer division
                // truncates it, so 2999 ms reports 2 seconds; missing or non-numeric metadata
                // reports 0.
                mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toIntOrNull()
                    ?.div(1000)
                    ?: 0
            }
        } else {
            // create gives null for a file the player cannot open, which reports 0 seconds.
            val mediaPlayer = MediaPlayer.create(context, Uri.fromFile(this)) ?: return 0
            val duration = mediaPlayer.duration.toLong()
            mediaPlayer.release()
            TimeUnit.MILLISECONDS.toSeconds(duration).toInt()
        }
    return durationSeconds
}

internal fun File.deleteIfExists() {
    if (exists()) delete()
}

internal fun File.sha512Hex(): String = toDigestHex("SHA-512", readBytes())

/**
 * Digest bytes become uppercase hex at two characters per byte, so a SHA-512 digest yields 128
 * characters.
 */
private fun toDigestHex(
    algorithm: String,
    bytes: ByteArray,
): String = MessageDigest.getInstance(algorithm).digest(bytes).toHexString().uppercase()
