package schedule

import app.spreader.DecidingSpreader
import app.spreader.SkipIfRunningSpreader
import app.spreader.Spreader
import app.spreader.TimeSpreader

/** A schedule is a spreader: it decides whether and when a block runs. */
typealias Schedule = Spreader

/** Runs a block at most once per period (TimeSpreader.create(name, periodMillis)). */
typealias PeriodicTask = TimeSpreader

/** A periodic task that a debug build runs every time (DecidingSpreader). */
object WrappedSchedule {
    fun create(task: PeriodicTask): Schedule = with(DecidingSpreader) { task.wrap() }
}

/** A schedule that skips a block while the previous one still runs (SkipIfRunningSpreader). */
object ChainedSchedule {
    fun create(schedule: Schedule): Schedule = SkipIfRunningSpreader(schedule)
}
