// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), which no registry serves any more: runs the one command the
// app builds, "-i <part> ... -filter_complex concat=n=<count>:v=0:a=1 <output>", by joining the audio of the WAV
// parts in plain Java. Any other command, or parts that are not WAV files of one format, fails with return code 1.
package com.arthenica.ffmpegkit

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

object FFmpegKit {

    @JvmStatic
    fun execute(command: String): FFmpegSession {
        val code = try {
            if (concat(command.trim().split(Regex("\\s+")))) ReturnCode.SUCCESS else 1
        } catch (e: Exception) {
            1
        }
        return FFmpegSession(command, ReturnCode(code))
    }

    private fun concat(args: List<String>): Boolean {
        val inputs = args.indices.filter { args[it] == "-i" }.map { File(args[it + 1]) }
        val filter = args.getOrNull(args.indexOf("-filter_complex") + 1) ?: return false
        val count = Regex("^concat=n=(\\d+):v=0:a=1$").find(filter)?.groupValues?.get(1)?.toInt() ?: return false
        if (count != inputs.size || inputs.isEmpty()) return false
        val parts = inputs.map { Wav.read(it) ?: return false }
        if (parts.any { !it.format.contentEquals(parts[0].format) }) return false
        val data = ByteArrayOutputStream().apply { parts.forEach { write(it.data) } }.toByteArray()
        File(args.last()).writeBytes(Wav.write(parts[0].format, data))
        return true
    }

    /** A RIFF/WAVE file reduced to its "fmt " chunk and its sample data. */
    private class Wav(val format: ByteArray, val data: ByteArray) {
        companion object {
            fun read(file: File): Wav? {
                val buffer = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
                if (buffer.remaining() < 12 || tag(buffer) != "RIFF") return null
                buffer.int
                if (tag(buffer) != "WAVE") return null
                var format: ByteArray? = null
                var data: ByteArray? = null
                while (buffer.remaining() >= 8) {
                    val id = tag(buffer)
                    val size = minOf(buffer.int, buffer.remaining())
                    val body = ByteArray(size).also { buffer.get(it) }
                    if (size % 2 == 1 && buffer.hasRemaining()) buffer.get()
                    when (id) {
                        "fmt " -> format = body
                        "data" -> data = body
                    }
                }
                return Wav(format ?: return null, data ?: return null)
            }

            fun write(format: ByteArray, data: ByteArray): ByteArray {
                val buffer = ByteBuffer.allocate(20 + format.size + 8 + data.size).order(ByteOrder.LITTLE_ENDIAN)
                buffer.put("RIFF".toByteArray()).putInt(12 + format.size + 8 + data.size).put("WAVE".toByteArray())
                buffer.put("fmt ".toByteArray()).putInt(format.size).put(format)
                buffer.put("data".toByteArray()).putInt(data.size).put(data)
                return buffer.array()
            }

            private fun tag(buffer: ByteBuffer) = String(ByteArray(4).also { buffer.get(it) }, Charsets.US_ASCII)
        }
    }
}
