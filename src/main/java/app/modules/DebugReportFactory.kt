/*
 * Builds a CacheBackupSource for a manual debug report. It takes a Context from Koin, an
 * archive-name provider and a description provider from UseCaseFactory, and zip writers from
 * LogFileFactory, then passes all of them to DefaultDumpProducer.
 */
package app.modules

import android.content.Context
import app.backup.CacheBackupSource
import app.backup.CacheZipWriter
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.usecases.DeviceDiagnosticsDump
import dump.producers.DefaultDumpProducer
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object DebugReportFactory : KoinComponent {

    /**
     * Each call resolves its dependencies again and returns a new producer; this object keeps no
     * state.
     */
    fun createDebugReport(): CacheBackupSource {

        val context: Context = get()
        val archiveNameProvider: Provider<String> = UseCaseFactory.createArchiveNameProvider()
        val descriptionProvider: Provider<String> = UseCaseFactory.createResourceStringProvider()
        val zipWriterList = mutableListOf<CacheZipWriter>()
        // The manual-type log writers come first and the database writer last, and
        // DefaultDumpProducer receives the list in that order.
        zipWriterList.addAll(LogFileFactory.createLogFiles(DeviceDiagnosticsDump.DumpType.MANUAL))
        zipWriterList.add(LogFileFactory.createDatabaseFile())
        return DefaultDumpProducer(context, archiveNameProvider, descriptionProvider, zipWriterList)
    }
}
