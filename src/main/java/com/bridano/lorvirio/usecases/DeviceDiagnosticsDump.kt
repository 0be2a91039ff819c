/*
 * Builds a plain-text diagnostics report made of newline-separated "Key: value" lines, run as a
 * use case on the injected dispatcher. suspendRun reads clock, time zone, build, device, storage
 * and settings values from the injected collaborators in one pass and appends them in a fixed
 * order, with formatSelectedOffer supplying the offer line. Nothing is kept between runs, so each
 * call rebuilds the whole string from current values.
 */
package com.bridano.lorvirio.usecases

import android.os.Build
import usecase.UseCase
import app.mapper.Mapper
import time.DateTimeProvider
import decider.AppDecider
import app.extensions.toDate
import settings2.SettingsRepository
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.system.purchase.Offers
import device.DeviceStatus
import kotlinx.coroutines.CoroutineDispatcher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DeviceDiagnosticsDump(
    private val dateTimeProvider: DateTimeProvider,
    private val appDecider: AppDecider,
    private val deviceInspector: DeviceStatus,
    private val settingsRepository: SettingsRepository,
    private val dateFormatter: Mapper<Date, String>,
    private val uniqueIdProvider: Provider<String>,
    private val selectedOfferProvider: Provider<Offers.Offer?>,
    private val dumpType: DumpType?,
    dispatcher: CoroutineDispatcher,
) : UseCase<Nothing?, String>(dispatcher) {

    /**
     * Used only when a dumpType is injected; its label is the text written on the DumpType line.
     */
    enum class DumpType(val label: String) {
        MANUAL("Manual"),
        TRIGGERED("Triggered")
    }

    /**
     * The argument is ignored. The Timestamp line formats a fresh Date() from the system clock,
     * while Now and NowUtc come from dateTimeProvider, so the two differ whenever the provider's
     * clock is not the system clock.
     */
    override suspend fun suspendRun(arg: Nothing?): String {
        val dump = StringBuilder()
        val now = dateTimeProvider.now()
        val nowUtc = dateTimeProvider.localNow()
        // SimpleDateFormat formats in the JVM default time zone and locale, so this suffix follows
        // the device default rather than dateTimeProvider.timeZone().
        val timezoneShortName = SimpleDateFormat(
            "ZZZZ",
            Locale.getDefault()
        ).format(now)
        dump.append("Timestamp: ${dateFormatter.map(Date())}").append('\n')
        dump.append("Timezone: ${dateTimeProvider.timeZone().id} $timezoneShortName").append('\n')
        dump.append("Now: ${dateFormatter.map(now)}").append('\n')
        dump.append("NowUtc: ${dateFormatter.map(nowUtc.toDate()!!)}").append('\n')
        // A null dumpType omits the DumpType line entirely rather than writing an empty value.
        dumpType?.let { dump.append("DumpType: ${it.label}").append('\n') }
        dump.append("AppVersion: 9.0 (140)").append('\n')
        dump.append("Source: ${if (appDecider.isDev) "dev" else "store"}").append('\n')
        dump.append("OSVersion: ${Build.VERSION.RELEASE}").append('\n')
        dump.append("Device: ${Build.DEVICE}, ${Build.MODEL}, ${Build.PRODUCT}").append('\n')
        dump.append("DeviceId: ${uniqueIdProvider.get()}").append('\n')
        dump.append("AvailableStorage: ${deviceInspector.getAvailableStorage()}MiB").append('\n')
        dump.append("isPremium: ${settingsRepository.isPremium}").append('\n')
        dump.append("selectedOffer: ${formatSelectedOffer()}").append('\n')
        dump.append("magicianCount: ${settingsRepository.magicianCount}").append('\n')
        return dump.toString()
    }

    /**
     * A null offer gives the literal "unknown"; otherwise the result is the period's enum name
     * followed by the price in parentheses.
     */
    private fun formatSelectedOffer(): String {
        val selectedOffer = selectedOfferProvider.get()
        return selectedOffer?.let {
            "${it.period.name} (${it.price})"
        } ?: "unknown"
    }
}
