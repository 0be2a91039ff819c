/*
 * Polls every 500 ms on one background thread for a system error-state entry that marks this app's
 * uid as not responding, and saves a report holding the main thread's stack trace. start schedules
 * checkRunnable, which runs checkAnr; checkAnr gets the ActivityManager from the SDK application
 * context and hands it to reportAnrs. lastThreadState persists across polls, so an unchanged stuck
 * trace is saved only once. Every entry point returns early while CrashShield marks this object as
 * crashing.
 */
package app.lorvirio.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.facebook.FacebookSdk
import crashshield.CrashShield
import reporting.AnrReport
import reporting.ReportUtils
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object AnrMonitor {
    /**
     * Read once when the object is first used; only error entries with this uid are considered.
     */
    private val uid = Process.myUid()
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private val checkRunnable = Runnable { checkAnr() }
    /**
     * Trace text of the last saved report, compared with each new trace to suppress repeats.
     */
    private var lastThreadState = ""

    private fun checkAnr() {
        if (CrashShield.isObjectCrashing(AnrMonitor::class.java)) {
            return
        }
        // Plain Exceptions are dropped silently; only other Throwables, such as Errors, reach
        // CrashShield.
        try {
            val activityManager =
                FacebookSdk.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            reportAnrs(activityManager)
        } catch (ex: Exception) {
        } catch (ex: Throwable) {
            CrashShield.handleThrowable(ex, AnrMonitor::class.java)
        }
    }

    // Saves a report when this process is not responding and the main thread state has changed.
    @JvmStatic
    fun reportAnrs(am: ActivityManager?) {
        if (CrashShield.isObjectCrashing(AnrMonitor::class.java)) {
            return
        }
        try {
            if (am != null) {
                val anrProcesses = am.processesInErrorState
                if (anrProcesses != null) {
                    for (p in anrProcesses) {
                        if (p.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING && p.uid == uid) {
                            val mainThread = Looper.getMainLooper().thread
                            val newThreadState = ReportUtils.threadStackTrace(mainThread)
                            // A report needs both a changed trace and isStuck; two polls 500 ms
                            // apart with identical traces give one report.
                            if (newThreadState != lastThreadState && ReportUtils.isStuck(mainThread)) {
                                lastThreadState = newThreadState
                                AnrReport.Factory.create(p.shortMsg, newThreadState).save()
                            }
                        }
                    }
                }
            }
        } catch (ex: Throwable) {
            CrashShield.handleThrowable(ex, AnrMonitor::class.java)
        }
    }

    @JvmStatic
    fun start() {
        if (CrashShield.isObjectCrashing(AnrMonitor::class.java)) {
            return
        }
        try {
            // Zero initial delay runs the first check at once, and each later run starts 500 ms
            // after the previous one ends; every call adds another repeating task, which
            // AnrReportUploader avoids with its started flag.
            executor.scheduleWithFixedDelay(checkRunnable, 0, 500, TimeUnit.MILLISECONDS)
        } catch (ex: Throwable) {
            CrashShield.handleThrowable(ex, AnrMonitor::class.java)
        }
    }
}
