/*
 * Starts ANR reporting once per process and uploads previously saved reports. initialize uses an
 * atomic flag, so only its first call sends cached reports (when the SDK is initialized) and
 * starts AnrMonitor. sendCachedReports loads report files, drops invalid ones, sorts them with
 * compareWith and uploads at most five. onUploadResponse then deletes them once the server reply
 * confirms success. Each method returns early or yields a neutral value while CrashShield flags
 * the object, and passes thrown errors to CrashShield.
 */
package app.lorvirio.anr

import async.AsyncGate
import com.facebook.FacebookSdk
import com.facebook.GraphResponse
import crashshield.CrashShield
import org.json.JSONArray
import org.json.JSONException
import reporting.AnrReport
import reporting.ReportUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

object AnrReportUploader {
    private val started = AtomicBoolean(false)
    @JvmStatic
    @Synchronized
    fun initialize() {
        if (CrashShield.isObjectCrashing(AnrReportUploader::class.java)) {
            return
        }
        try {
            // getAndSet returns the old value, so only the first caller sees false and continues.
            if (started.getAndSet(true)) {
                return
            }
            // If the SDK is not yet initialized, cached reports wait for a later sendCachedReports
            // call, but the monitor still starts.
            if (FacebookSdk.isInitialized()) {
                sendCachedReports()
            }
            AnrMonitor.start()
        } catch (ex: Throwable) {
            CrashShield.handleThrowable(ex, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    fun sendCachedReports() {
        if (CrashShield.isObjectCrashing(AnrReportUploader::class.java)) {
            return
        }
        try {
            // While AsyncGate is disabled, no report is loaded, uploaded or deleted.
            if (AsyncGate.isDisabled()) {
                return
            }
            val reports = ReportUtils.reportFiles().map { AnrReport.Factory.fromFile(it) }
                .filter { it.isValid() }.sortedWith { first, second -> compareReports(first, second) }
            val sorted = JSONArray()
            // Caps the upload at five: eight valid reports send indices 0 to 4, and three send all
            // three.
            for (i in 0 until min(reports.size, 5)) {
                sorted.put(reports[i])
            }
            // The callback gets the whole sorted list that was loaded, so deletion covers every
            // entry in it.
            ReportUtils.uploadReports("anr_reports", sorted) { reply ->
                onUploadResponse(
                    reports,
                    reply
                )
            }
        } catch (ex: Throwable) {
            CrashShield.handleThrowable(ex, AnrReportUploader::class.java)
        }
    }

    private fun compareReports(first: AnrReport, second: AnrReport): Int {
        if (CrashShield.isObjectCrashing(AnrReportUploader::class.java)) {
            // Returning 0 makes the sort treat the pair as equal whenever the guard or compareWith
            // fails.
            return 0
        }
        return try {
            first.compareWith(second)
        } catch (ex: Throwable) {
            CrashShield.handleThrowable(ex, AnrReportUploader::class.java)
            0
        }
    }

    private fun onUploadResponse(reports: List<AnrReport>, reply: GraphResponse) {
        if (CrashShield.isObjectCrashing(AnrReportUploader::class.java)) {
            return
        }
        try {
            try {
                // Files are deleted only with no error, a JSON body and "success" true; a missing
                // "success" key throws JSONException, which is dropped and keeps the files for a
                // later attempt.
                if (reply.error == null) {
                    val reportsJson = reply.jsonObject
                    if (reportsJson != null) {
                        val success = reportsJson.getBoolean("success")
                        if (success) {
                            for (report in reports) {
                                report.delete()
                            }
                        }
                    }
                }
            } catch (ex: JSONException) {
            }
        } catch (ex: Throwable) {
            CrashShield.handleThrowable(ex, AnrReportUploader::class.java)
        }
    }
}
