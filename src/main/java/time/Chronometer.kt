package time

import android.os.SystemClock

/** Measures one duration: stop() gives the milliseconds since start(). */
interface Chronometer {
    fun start()
    fun stop(): Long
}

class SystemChronometer : Chronometer {
    private var startedAt = 0L

    override fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    override fun stop() = SystemClock.elapsedRealtime() - startedAt
}
