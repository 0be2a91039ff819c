/*
 * Copies one file from the provider into the zip stream as a single entry named after that file,
 * and writes nothing when the file does not exist.
 */
package app.lorvirio.dump

import app.backup.CacheZipWriter
import com.bridano.lorvirio.providers.Provider
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SingleFileDumpWriter(
    private val fileProvider: Provider<File>,
    private val name: String,
) : CacheZipWriter {
    override suspend fun writeZipEntry(cacheFolder: File, stream: ZipOutputStream) {
        val file = fileProvider.get()
        if (file.exists()) {
            stream.putNextEntry(ZipEntry(file.name))
            fileProvider.get().inputStream().use { it.copyTo(stream) }
        }
    }
}
