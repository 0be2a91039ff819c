/*
 * Times each BookActivity from creation to destruction with the shared chronometer. A session of
 * at least 20 seconds increments the app's read count and logs a book_read analytics event.
 */
package app.activity

import app.lifecycle.ActivityCallbacks
import android.app.Activity
import android.os.Bundle
import app.analytics.Analytics
import com.bridano.lorvirio.scenes.book.BookActivity
import org.koin.core.component.KoinComponent
import time.Chronometer
import app.usage.AppUsageCounter
import java.util.concurrent.TimeUnit

class BookReadingCallback(
    private val analytics: Analytics,
    private val chronometer: Chronometer,
    private val appUsageCounter: AppUsageCounter
) : ActivityCallbacks(), KoinComponent {

    private fun isBookActivity(activity: Activity) =
        activity is BookActivity

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)

        if (isBookActivity(activity)) {
            chronometer.start()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (isBookActivity(activity)) {
            val readingTime = chronometer.stop()

            // The threshold is 20,000 ms: a 19,500 ms session counts for nothing, while a 20,000
            // ms session counts.
            if (readingTime >= TimeUnit.SECONDS.toMillis(20)) {
                appUsageCounter.incrementReadCount()
                analytics.logEvent("book_read")
            }
        }
    }
}
