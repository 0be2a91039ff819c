/*
 * Checks the spreaders that decide when a task runs: a time spreader runs a task once per period
 * and retries after a failure, a deciding spreader runs every time in debug, and a skip-if-running
 * spreader drops a nested call and recovers after a throw. The tests share the clock, the
 * preferences and the runs counter.
 */
package core

import android.app.Application
import android.content.Context
import app.book.sync.SharedPrefsExecutionTracker
import app.spreader.DecidingSpreader
import app.spreader.SkipIfRunningSpreader
import app.spreader.Spreader
import app.spreader.TimeSpreader
import decider.AppDecider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SchedulingTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)
    /**
     * A fixed start time, so every step below is an exact offset from it.
     */
    private val clock = TestClock(1_700_000_000_000)
    private val hour = TimeUnit.HOURS.toMillis(1)
    private var runs = 0

    /**
     * Each spreader stores its last run under its own key in the shared preferences, with a period
     * of one hour.
     */
    private fun spreader(key: String) = TimeSpreader(clock, SharedPrefsExecutionTracker(prefs, hour, 0L) { key })

    @Test
    fun aTaskRunsOncePerPeriodAndAFailureIsRetried() {
        val hourly = spreader("sync")
        hourly.executeSync { runs++; true }
        clock.millis += hour / 2
        hourly.executeSync { runs++; true }
        // Half an hour after the first run the task is skipped.
        assertEquals(1, runs)
        clock.millis += hour / 2 + 1
        hourly.executeSync { runs++; true }
        // One millisecond past the hour the task runs again.
        assertEquals(2, runs)

        val failing = spreader("failing")
        // A run that returns false is not recorded, so the next call one millisecond later runs
        // again (3); after that success the third call is skipped, leaving 4.
        failing.executeSync { runs++; false }
        clock.millis += 1
        failing.executeSync { runs++; true }
        clock.millis += 1
        failing.executeSync { runs++; true }
        assertEquals(4, runs)
    }

    @Test
    fun aDebugBuildRunsEveryTimeAndARunningTaskIsNotStartedTwice() {
        val debug = object : AppDecider {
            override fun decide() = true
            override fun isDebug() = true
            override val isDev = true
        }
        // With the debug decider the time check is bypassed, so all three calls run.
        val deciding = DecidingSpreader(spreader("debug"), debug)
        repeat(3) { deciding.executeSync { runs++; true } }
        assertEquals(3, runs)

        // lateinit lets the lambda call the spreader it is being run by.
        lateinit var chained: Spreader
        chained = SkipIfRunningSpreader(spreader("chained"))
        // The inner call comes while the outer one is running and is skipped, so runs grows by 1,
        // not 11.
        chained.executeSync { runs++; chained.executeSync { runs += 10; true }; true }
        assertEquals(4, runs)
    }

    @Test
    fun aTaskThatThrowsDoesNotKeepTheNextOnesFromRunning() {
        val skipping = SkipIfRunningSpreader(spreader("throwing"))
        // A throwing task does not increment runs; runCatching keeps the exception out of the
        // test.
        runCatching { skipping.executeSync { throw IllegalStateException("sync") } }
        runCatching { runBlocking { skipping.executeAsync { runs++; throw IllegalStateException("async") } } }
        skipping.executeSync { runs++; true }
        // Only the async run and the final sync run count, so a task that throws, sync or async,
        // still lets the next one start.
        assertEquals(2, runs)
    }
}
