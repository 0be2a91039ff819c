/*
 * Builds a support archive from a preferences writer, a single-file writer and two log-folder
 * writers, then unzips it to check its entries. A log folder becomes a nested zip that keeps
 * relative paths, and an empty folder adds no entry at all.
 */
package core

import android.app.Application
import android.content.Context
import app.lorvirio.dump.LogsDumpWriter
import app.lorvirio.dump.PreferencesDumpWriter
import app.lorvirio.dump.SingleFileDumpWriter
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.system.preferences.PreferencesJsonExporter
import dump.producers.DefaultDumpProducer
import java.io.File
import java.util.zip.ZipInputStream
import kotlinx.coroutines.runBlocking
import logging2.FileLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DumpTest {
    private fun provider(file: File) = object : Provider<File> { override fun get() = file }
    private fun text(value: String) = object : Provider<String> { override fun get() = value }

    /**
     * Reads a zip into a map of entry name to bytes; generateSequence stops when nextEntry returns
     * null, and readBytes reads only the current entry.
     */
    private fun entries(bytes: ByteArray): Map<String, ByteArray> = ZipInputStream(bytes.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() }
    }

    @Test
    fun theSupportArchiveHoldsPreferencesLifecycleLogAndZippedLogFolders() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences("dump", Context.MODE_PRIVATE)
        // commit writes synchronously, so the exporter sees the key when the archive is built.
        prefs.edit().putBoolean("preferences.KEY_IS_PREMIUM", true).commit()
        val lifecycle = File(app.filesDir, "AppLifecycle.txt")
        // The logger writes two lines; the expected text has no trailing newline after the last
        // line.
        FileLogger.create(provider(lifecycle)).apply { log("created"); log("resumed") }
        // Nesting the log under a day folder checks that the inner zip keeps the relative path,
        // not just the file name.
        val logs = File(app.filesDir, "analytics").apply { File(this, "day").mkdirs() }
        File(logs, "day/analytics_2024-05-01.log").writeText("event")
        // An empty folder is expected to produce no crash_log.zip entry.
        val empty = File(app.filesDir, "crash").apply { mkdirs() }

        val archive = DefaultDumpProducer(app, text("dump.zip"), text("description"), listOf(
            PreferencesDumpWriter(PreferencesJsonExporter(prefs)),
            SingleFileDumpWriter(provider(lifecycle), "AppLifecycle.txt"),
            LogsDumpWriter(provider(logs), "analytics_log.zip"),
            LogsDumpWriter(provider(empty), "crash_log.zip")
        )).createBackupFile()

        val zipped = entries(archive.readBytes())
        // Exactly three entries: the empty crash folder adds nothing.
        assertEquals(setOf("preferences.json", "AppLifecycle.txt", "analytics_log.zip"), zipped.keys)
        assertTrue(String(zipped.getValue("preferences.json")).contains("\"preferences.KEY_IS_PREMIUM\":true"))
        assertEquals("created\nresumed", String(zipped.getValue("AppLifecycle.txt")))
        // The analytics entry is itself a zip, so it is unzipped again and read by its relative
        // path.
        assertEquals("event", String(entries(zipped.getValue("analytics_log.zip")).getValue("day/analytics_2024-05-01.log")))
    }
}
