/*
 * Copies the default Realm database file into its own temporary zip inside cacheFolder. That zip
 * is then added, still compressed, as a "db.zip" entry of the caller's stream.
 */
package app.lorvirio.dump

import app.backup.CacheZipWriter
import io.realm.Realm
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RealmDumpWriter : CacheZipWriter {
    override suspend fun writeZipEntry(
        cacheFolder: File,
        stream: ZipOutputStream
    ) {
        // The instance is used only to read the file location of the default Realm, then closed.
        val realmConfig = Realm.getDefaultInstance().use { it.configuration }
        // The database path comes from the configuration's directory and file name.
        val realmFile = File(
            /* parent = */ realmConfig.realmDirectory,
            /* child = */ realmConfig.realmFileName
        )

        val zipFile = withContext(Dispatchers.IO) {
            // createTempFile adds a unique middle part to the name, so repeated dumps do not
            // collide.
            File.createTempFile("support.realm.", ".report", cacheFolder)
        }

        // use closes the inner stream before its bytes are read back, which finishes the inner
        // zip's structure and leaves db.zip a complete archive.
        zipFile.outputStream().let(::ZipOutputStream).use { zipOutputStream ->
            val entry = ZipEntry("default.realm")
            zipOutputStream.putNextEntry(entry)

            realmFile.inputStream().use { it.copyTo(zipOutputStream) }
        }

        withContext(Dispatchers.IO) {
            stream.putNextEntry(ZipEntry("db.zip"))
        }

        // The finished inner zip is written unchanged as the db.zip entry.
        zipFile.inputStream().use { it.copyTo(stream) }
    }
}
