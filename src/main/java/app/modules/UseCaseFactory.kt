/*
 * Assembles providers and the DeviceDiagnosticsDump use case from dependencies resolved through
 * Koin, so the factories in this package can build dump writers without wiring them by hand. Every
 * method resolves its dependencies on each call and returns a fresh instance.
 */
package app.modules

import android.content.Context
import app.di.DateFormats
import com.bridano.lorvirio.R
import com.bridano.lorvirio.providers.AndroidIdProvider
import com.bridano.lorvirio.providers.ConcatStringProvider
import com.bridano.lorvirio.providers.ExportFileNameProvider
import com.bridano.lorvirio.providers.MatchingOfferProvider
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.usecases.DeviceDiagnosticsDump
import decider.AppDecider
import device.DeviceStatus
import dispatchers.DispatcherProvider
import settings2.SettingsRepository
import time.DateTimeProvider
import app.mapper.Mapper
import java.util.Date
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object UseCaseFactory: KoinComponent {

    fun createArchiveNameProvider(): Provider<String> {
        val dateTimeProvider: DateTimeProvider = get()
        return ExportFileNameProvider(dateTimeProvider, get<AndroidIdProvider>())
    }

    /**
     * The description joins two string resources, a header and a body, through
     * ConcatStringProvider using the Context from Koin.
     */
    fun createResourceStringProvider(): Provider<String> {
        val context: Context = get()
        return ConcatStringProvider(context,
            R.string.LORVIRIO_BACKUP_DESCRITION_1_HEADER,
            R.string.LORVIRIO_BACKUP_DESCRITION_2_BODY)
    }

    /**
     * type defaults to null and is handed straight to DeviceDiagnosticsDump; the dispatcher comes
     * from DispatcherProvider, not from Koin.
     */
    fun createUseCase(type: DeviceDiagnosticsDump.DumpType? = null): DeviceDiagnosticsDump {
        val dateTimeProvider: DateTimeProvider = get()
        val appDecider: AppDecider = get()
        val deviceStatus: DeviceStatus = get()
        val settingsRepository: SettingsRepository = get()
        // The pattern gives day, month and four-digit year, then 24-hour time; Locale.ROOT keeps
        // the output independent of the device locale.
        val dateFormatter: Mapper<Date, String> = DateFormats.formatterFor("dd-MM-yyyy HH:mm", Locale.ROOT)
        val androidIdProvider: AndroidIdProvider = get()
        val matchingOfferProvider: MatchingOfferProvider = get()
        return DeviceDiagnosticsDump(
            dateTimeProvider,
            appDecider,
            deviceStatus,
            settingsRepository,
            dateFormatter,
            androidIdProvider,
            matchingOfferProvider,
            type,
            dispatcher = DispatcherProvider.dispatcher())
    }
}
