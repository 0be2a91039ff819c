package logging2

import com.bridano.lorvirio.providers.Provider
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import org.koin.core.component.KoinComponent

class FileLogger(private val reportFolder: Provider<File>) : Logger, KoinComponent {

    override fun log(arg: String) {

        try {

            val file = reportFolder.get()

            val writer = BufferedWriter(FileWriter(file, true), 8192)

            // A newline goes in only when the file already has content, so entries stay separated
            // without a leading blank line.
            writer.use { w -> if (file.length() > 0) w.append('\n'); w.append(arg) }

        } catch (e: Exception) {
            // failures while writing the report are ignored
        }

    }


    companion object : KoinComponent {

        fun create(reportFolder: Provider<File>) = FileLogger(reportFolder)

    }

}
