/*
 * Registers feature callbacks that start crash, error and ANR reporting when each feature reports
 * itself enabled, and registers nothing at all unless FacebookSdk.p() returns true. The crash
 * callback installs the crash handlers first, then optionally the crash shield and thread check.
 */
package reporting

import app.lorvirio.anr.AnrReportUploader
import async.Features
import com.facebook.FacebookSdk
import crash.CrashHandlers
import crashshield.CrashShield
import errorreport.ErrorReporter
import threadcheck.ThreadCheck

object CrashReportingSetup {

    @JvmStatic
    fun registerReportHandlers() {
        if (!FacebookSdk.p()) {
            return
        }

        Features.register(Features.Feature.CrashReport) { enabled ->
            handleCrashReport(enabled)
        }
        Features.register(Features.Feature.ErrorReport) { enabled ->
            handleErrorReport(enabled)
        }
        Features.register(Features.Feature.AnrReport) { enabled ->
            handleAnrReport(enabled)
        }
    }

    private fun handleCrashReport(enabled: Boolean) {
        // A false value only returns early; nothing installed by an earlier call is undone here.
        if (!enabled) {
            return
        }

        CrashHandlers.instance.install()

        // These flags are read once, at the moment the crash report callback runs with true.
        if (Features.isEnabled(Features.Feature.CrashShield)) {
            CrashShieldSetup.prepare()
            CrashShield.install()
        }

        if (Features.isEnabled(Features.Feature.ThreadCheck)) {
            ThreadCheck.install()
        }
    }

    private fun handleErrorReport(enabled: Boolean) {
        if (enabled) {
            ErrorReporter.sendPending()
        }
    }

    private fun handleAnrReport(enabled: Boolean) {
        if (enabled) {
            AnrReportUploader.initialize()
        }
    }
}
