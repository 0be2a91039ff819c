package ui.touch

import android.os.Handler
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.util.concurrent.TimeUnit

/**
 * Calls listener, with long-press haptic feedback, once a press has been held for minDuration
 * milliseconds.
 */
class VeryLongClickListener(
    private val minDuration: Long,
    private val listener: (view: View) -> Unit
) : View.OnTouchListener {
    private var pendingRunnable: Runnable? = null

    init {
        // Construction throws IllegalArgumentException when minDuration is below the system
        // long-press timeout.
        require(minDuration >= ViewConfiguration.getLongPressTimeout()) {
            "VeryLongClickListener should have duration upper than " +
                    "${ViewConfiguration.getLongPressTimeout()}."
        }
    }

    private val handler = Handler()

    private fun createLongClickTask(v: View) = Runnable {
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        listener(v)
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionIndex == 0) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    val runnable = createLongClickTask(v)
                    // Kept so a later ACTION_UP or ACTION_CANCEL can remove this press's pending task.
                    pendingRunnable = runnable
                    handler.postDelayed(runnable, minDuration)
                }
                MotionEvent.ACTION_UP -> {
                    // downTime is when the press began, so the press lasted eventTime - downTime.
                    if (event.eventTime - event.downTime < ViewConfiguration.getLongPressTimeout()) {
                        pendingRunnable?.let { handler.removeCallbacks(it) }
                        v.performClick()
                    } else {
                        pendingRunnable?.let { handler.removeCallbacks(it) }
                    }
                }
                // A cancelled press (the parent took the gesture over) must not fire either.
                MotionEvent.ACTION_CANCEL -> pendingRunnable?.let { handler.removeCallbacks(it) }
            }
        }
        return false // don't consume, so the view still handles the event itself
    }

    companion object {
        fun View.setVeryLongClickListener(
            duration: Long,
            unit: TimeUnit,
            listener: (view: View) -> Unit
        ) {
            // The duration is converted to milliseconds; for example, 3 SECONDS becomes 3000.
            setOnTouchListener(VeryLongClickListener(TimeUnit.MILLISECONDS.convert(duration, unit), listener))
        }
    }
}
