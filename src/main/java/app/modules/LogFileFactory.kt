/*
 * Creates the CacheZipWriter instances that make up a diagnostics dump. These are directory
 * writers for analytics, crash and curl logs, a single-file writer for the app lifecycle file, a
 * preferences writer fed from Koin, an info writer built on a DeviceDiagnosticsDump from
 * UseCaseFactory, and a Realm database writer. createLogFiles bundles six of them in a fixed
 * order, and callers add the database writer themselves.
 */
package app.modules

import app.backup.CacheZipWriter
import app.lorvirio.dump.InfosDumpWriter
import app.lorvirio.dump.LogsDumpWriter
import app.lorvirio.dump.PreferencesDumpWriter
import app.lorvirio.dump.RealmDumpWriter
import app.lorvirio.dump.SingleFileDumpWriter
import com.bridano.lorvirio.providers.AppLifecycleFileProvider
import com.bridano.lorvirio.providers.DirectoryProvider
import com.bridano.lorvirio.usecases.DeviceDiagnosticsDump
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object LogFileFactory : KoinComponent {

    private fun createAnalyticsLogFile(): CacheZipWriter {
        val directoryProvider = DirectoryProvider.analyticsDir()
        return LogsDumpWriter(directoryProvider, "analytics_log.zip")
    }

    private fun createLifecycleLogFile(): CacheZipWriter {
        val fileProvider = AppLifecycleFileProvider.create()
        return SingleFileDumpWriter(fileProvider, "AppLifecycle.txt")
    }

    private fun createCrashLogFile(): CacheZipWriter {
        val directoryProvider = DirectoryProvider.crashDir()
        return LogsDumpWriter(directoryProvider, "crash_log.zip")
    }

    private fun createPreferencesFile(): CacheZipWriter {
        return PreferencesDumpWriter(get())
    }

    /**
     * The list is mutable so callers such as DebugReportFactory can append more writers; every
     * call builds new writer instances.
     */
    fun createLogFiles(type: DeviceDiagnosticsDump.DumpType) = mutableListOf(
        createDiagnosticsFile(type),
        createLifecycleLogFile(),
        createCurlLogFile(),
        createAnalyticsLogFile(),
        createCrashLogFile(),
        createPreferencesFile())

    fun createDiagnosticsFile(type: DeviceDiagnosticsDump.DumpType?): CacheZipWriter {
        val deviceDiagnosticsDump = UseCaseFactory.createUseCase(type)
        return InfosDumpWriter(deviceDiagnosticsDump)
    }

    /**
     * Only the curl writer takes a file-count limit, and a null limit is passed to LogsDumpWriter
     * unchanged.
     */
    fun createCurlLogFile(fileCountLimit: Int? = null): CacheZipWriter {
        val directoryProvider = DirectoryProvider.curlDir()
        return LogsDumpWriter(directoryProvider, "curl_logs.zip", fileCountLimit)
    }


    fun createDatabaseFile(): CacheZipWriter {
        return RealmDumpWriter()
    }
}
