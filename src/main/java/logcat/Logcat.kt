package logcat

import android.util.Log

/** Writes to the device log under the app's tag. */
object Logcat {
    private const val TAG = "LorviRio"

    fun logInfo(msg: String) {
        Log.i(TAG, msg)
    }

    fun logMessage(msg: String) {
        Log.d(TAG, msg)
    }

    fun logThrowable(t: Throwable) {
        Log.e(TAG, t.message, t)
    }
}
