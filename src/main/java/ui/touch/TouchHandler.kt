package ui.touch

import android.view.MotionEvent
import android.view.View

/**
 * Holds "next touch" listeners: each one added for a view is told of the next touch anywhere on the
 * screen, once, then dropped (HomeActivity and MagicianActivity use it to end a delete animation).
 */
class TouchHandler {

    interface TouchListener {
        fun onTouch(view: View, event: MotionEvent)
    }

    private val pending = LinkedHashMap<View, TouchListener>()

    fun addTouchListener(view: View, listener: TouchListener) {
        pending[view] = listener
    }

    fun dispatch(event: MotionEvent) {
        if (event.actionMasked != MotionEvent.ACTION_DOWN || pending.isEmpty()) return
        val listeners = pending.toList()
        pending.clear()
        listeners.forEach { (view, listener) -> listener.onTouch(view, event) }
    }
}
