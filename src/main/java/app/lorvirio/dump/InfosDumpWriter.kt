/*
 * Adds an "infos.txt" entry to a zip stream owned by the caller, holding the text from the
 * injected use case. The entry is opened first, and then the text bytes are written into it.
 */
package app.lorvirio.dump

import app.backup.CacheZipWriter
import usecase.SuspendUseCase
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.charset.Charset
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InfosDumpWriter(
    private val infoContentProvider: SuspendUseCase<Nothing?, String>
) : CacheZipWriter {
    override suspend fun writeZipEntry(cacheFolder: File, stream: ZipOutputStream) {
        withContext(Dispatchers.IO) {
            stream.putNextEntry(ZipEntry("infos.txt"))
        }

        // The whole text is held in memory and encoded with the platform default charset, so the
        // bytes depend on the device.
        val infoContent = SuspendUseCase.getInfoContent(infoContentProvider).toByteArray(Charset.defaultCharset())
        // The caller's next putNextEntry or close ends this entry.
        ByteArrayInputStream(infoContent).copyTo(stream)
    }
}
