/*
 * Declares a named backup source whose file comes from a suspend call.
 */
package app.backup

import java.io.File

interface CacheBackupSource {
    fun getBackupName(): String
    suspend fun createBackupFile(): File
}
