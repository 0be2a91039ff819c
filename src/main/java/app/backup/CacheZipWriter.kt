/*
 * Contract for writing a cache folder into an open zip stream; it may throw FileNotFoundException.
 */
package app.backup

import java.io.File
import java.io.FileNotFoundException
import java.util.zip.ZipOutputStream

interface CacheZipWriter {
    @Throws(FileNotFoundException::class)
    suspend fun writeZipEntry(cacheFolder: File, stream: ZipOutputStream)
}
