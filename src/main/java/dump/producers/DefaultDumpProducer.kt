/*
 * Produces a support report as a temporary zip archive inside a cache folder owned by this
 * producer, filled by a list of writers. The Context constructors create that folder through the
 * companion helper. createBackupFile makes the empty file on the IO dispatcher, then streams every
 * writer, in list order, into one ZipOutputStream.
 */
package dump.producers

import android.content.Context
import app.backup.CacheBackupSource
import app.backup.CacheZipWriter
import com.bridano.lorvirio.providers.Provider
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DefaultDumpProducer(
    private val cacheFolder: File,
    private val archiveNameProvider: Provider<String>,
    private val descriptionProvider: Provider<String>,
    private val message: String,
    private val writers: List<CacheZipWriter>
) : CacheBackupSource {

    constructor(
        context: Context,
        archiveNameProvider: Provider<String>,
        descriptionProvider: Provider<String>,
        writers: List<CacheZipWriter>
    ) : this(context, archiveNameProvider, descriptionProvider, "", writers)

    constructor(
        context: Context,
        archiveNameProvider: Provider<String>,
        descriptionProvider: Provider<String>,
        message: String,
        writers: List<CacheZipWriter>
    ) : this(
        cacheFolder = createCacheFolder(context),
        archiveNameProvider = archiveNameProvider,
        descriptionProvider = descriptionProvider,
        message = message,
        writers = writers
    )

    /**
     * The provider is asked again on each call, so the name is not fixed at construction.
     */
    override fun getBackupName(): String = archiveNameProvider.get()

    override suspend fun createBackupFile(): File {
        val archiveFile = withContext(Dispatchers.IO) {
            // createTempFile always creates a new file with a unique name, so repeated reports
            // never overwrite each other.
            File.createTempFile("support.", ".report", cacheFolder)
        }

        // use closes the zip stream even when a writer throws, which finishes the archive's
        // directory.
        ZipOutputStream(FileOutputStream(archiveFile)).use { zipStream ->
            writers.forEach { writer ->
                writer.writeZipEntry(cacheFolder, zipStream)
            }
        }

        return archiveFile
    }

    private companion object {
        // Each producer gets its own uniquely named folder, preferring external cache storage
        fun createCacheFolder(context: Context): File {
            // externalCacheDir can be null when external storage is unavailable, hence the
            // internal cache fallback.
            val baseFolder = context.externalCacheDir ?: context.cacheDir
            return File(baseFolder, UUID.randomUUID().toString()).apply { mkdirs() }
        }
    }
}
