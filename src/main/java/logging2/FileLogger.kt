/*
 * Appends each message to a file fetched from the provider on every call.
 */
package logging2

import com.bridano.lorvirio.providers.Provider
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

class FileLogger(private val logFile: Provider<File>) : Logger {

    override fun log(arg: String) {

        try {

            val file = logFile.get()

            // The true flag makes FileWriter append instead of truncating.
            val writer = BufferedWriter(FileWriter(file, true), DEFAULT_BUFFER_SIZE)

            // A newline goes before the message only when the file already has content, so the
            // first entry has no blank line above it and no entry ends with a newline.
            writer.use { w -> if (file.length() > 0) w.append('\n'); w.append(arg) }

        } catch (e: Exception) {
            // failures while writing the report are ignored
        }

    }


    companion object {

        fun create(logFile: Provider<File>) = FileLogger(logFile)

    }

}
