/*
 * Packs a report folder into a nested zip inside a temp file in the cache folder, then copies that
 * temp file into the outer stream as one entry called name. At each folder level,
 * ModifiedTimeComparator visits the newest items first. fileCountLimit, when set, keeps only the
 * newest top-level items. Empty subfolders are skipped, and nothing is added to the outer stream
 * when the report folder is empty.
 */
package app.lorvirio.dump

import app.backup.CacheZipWriter
import com.bridano.lorvirio.providers.Provider
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogsDumpWriter(
    private val reportFolderProvider: Provider<File>,
    private val name: String,
    private val fileCountLimit: Int? = null,
) : CacheZipWriter {
    override suspend fun writeZipEntry(cacheFolder: File, stream: ZipOutputStream) {
        // putNextEntry closes any open entry first, so back-to-back calls give separate entries.
        fun writeEntry(zip: ZipOutputStream, file: File, entryName: String) {
            zip.putNextEntry(ZipEntry(entryName))
            file.inputStream().use { it.copyTo(zip) }
        }

        fun writeFolder(zip: ZipOutputStream, baseFolder: File, files: List<File>?) {
            files?.forEach {
                // Only non-empty directories are walked; each keeps baseFolder so names stay
                // relative to the top folder.
                if (it.isDirectory && !it.list().isNullOrEmpty()) {
                    writeFolder(
                        zip,
                        baseFolder,
                        it.listFiles()?.sortedWith(ModifiedTimeComparator())
                    )
                } else if (it.isFile) {
                    writeEntry(
                        zip,
                        file = it,
                        entryName = it.absolutePath.removePrefix(baseFolder.absolutePath + File.separator)
                    )
                }
            }
        }

        val folder = reportFolderProvider.get()
        val tempFile: File = withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher because creating a file is blocking disk work.
            File.createTempFile("logs.", ".report", cacheFolder)
        }
        if (!folder.list().isNullOrEmpty()) {
            ZipOutputStream(tempFile.outputStream()).use { zip ->
                val files = folder.listFiles()?.sortedWith(ModifiedTimeComparator())
                val limitedFiles =
                    if (files == null || fileCountLimit == null) files else files.take(
                        fileCountLimit
                    )
                writeFolder(zip, folder, limitedFiles)
            }
            // Runs after use has closed the inner zip, so the temp file holds a finished archive.
            writeEntry(stream, file = tempFile, entryName = name)
        }
    }

    // Orders files newest first.
    class ModifiedTimeComparator : Comparator<File> {
        /**
         * Null files count as time 0 and so sort after any file with a later time.
         */
        override fun compare(file1: File?, file2: File?): Int {
            return (file2?.lastModified() ?: 0L)
                .compareTo(file1?.lastModified() ?: 0L)
        }
    }
}
