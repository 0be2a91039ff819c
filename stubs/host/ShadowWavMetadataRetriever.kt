/*
 * Stand-in for Android's media framework behind MediaMetadataRetriever, which Robolectric's host replaces with a shell
 * that extracts nothing. Only what the app asks of it: the duration of an audio file it is given by path, read from
 * the file as a WAV (the RIFF header's byte rate and the size of its data chunk), the format the backend stand-in and
 * the FFmpegKit stand-in write. A file it cannot read as such has no duration, as with the real one.
 * Given to every run of the app under Robolectric through src/test/resources/robolectric.properties.
 */
package stubs.host

import android.media.MediaMetadataRetriever
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.RandomAccessFile

@Implements(MediaMetadataRetriever::class)
class ShadowWavMetadataRetriever {
    private var source: File? = null

    @Implementation
    fun setDataSource(path: String) {
        source = File(path)
    }

    @Implementation
    fun extractMetadata(keyCode: Int): String? =
        if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) source?.let(::durationMillis)?.toString() else null

    @Implementation
    fun release() {
        source = null
    }

    private fun durationMillis(file: File): Long? = runCatching {
        RandomAccessFile(file, "r").use { wav ->
            fun int32() = Integer.reverseBytes(wav.readInt()).toLong() and 0xffffffffL
            fun tag() = ByteArray(4).also(wav::readFully).decodeToString()
            if (tag() != "RIFF") return null
            int32()
            if (tag() != "WAVE") return null
            var byteRate: Long? = null
            // Chunks follow one another, each a tag and a size, padded to an even size.
            while (wav.filePointer + 8 <= wav.length()) {
                val chunk = tag()
                val size = int32()
                val next = wav.filePointer + size + (size and 1)
                when (chunk) {
                    "fmt " -> { wav.skipBytes(8); byteRate = int32() }
                    "data" -> return byteRate?.takeIf { it > 0 }?.let { size * 1000 / it }
                }
                wav.seek(next)
            }
            null
        }
    }.getOrNull()
}
