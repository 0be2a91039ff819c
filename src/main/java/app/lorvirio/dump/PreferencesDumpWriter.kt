/*
 * Adds a "preferences.json" entry to a zip stream owned by the caller, holding the JSON from
 * PreferencesJsonExporter. The entry must be opened before any bytes are copied, or the stream has
 * no entry to write them into.
 */
package app.lorvirio.dump

import app.backup.CacheZipWriter
import com.bridano.lorvirio.system.preferences.PreferencesJsonExporter
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreferencesDumpWriter(
    private val preferencesJsonExporter: PreferencesJsonExporter
) : CacheZipWriter {
    override suspend fun writeZipEntry(
        cacheFolder: File,
        stream: ZipOutputStream
    ) {
        withContext(Dispatchers.IO) {
            stream.putNextEntry(ZipEntry("preferences.json"))
        }

        // The JSON is built in memory and encoded with the platform default charset.
        val preferencesContent = preferencesJsonExporter.exportAsJson().toByteArray(Charset.defaultCharset())

        // This copy runs on the caller's dispatcher, unlike the entry opening above.
        ByteArrayInputStream(preferencesContent).copyTo(stream)
    }
}
