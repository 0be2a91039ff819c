/*
 * Logs each activity pause and resume through the injected logger as the activity's simple class
 * name, with a different prefix for each of the two events.
 */
package app.activity

import app.lifecycle.ActivityCallbacks
import android.app.Activity
import logging2.Logger

class ActivityLoggingCallback(
    private val logger: Logger
) : ActivityCallbacks() {
    override fun onActivityPaused(activity: Activity) {
        logger.log("\uD83D\uDD34 ${activity::class.java.simpleName}")
    }

    override fun onActivityResumed(activity: Activity) {
        logger.log("\uD83D\uDFE2 ${activity::class.java.simpleName}")
    }
}
