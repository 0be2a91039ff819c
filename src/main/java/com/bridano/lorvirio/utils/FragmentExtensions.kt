package com.bridano.lorvirio.utils

import android.app.Activity
import androidx.fragment.app.Fragment

// Runs once the fragment has its view, at once from onViewCreated on, so what the block binds is
// there before anything the fragment starts next reads it.
fun Fragment.runWhenReady(block: () -> Unit) {
    view?.let { block() }
}

val Activity.windowSize get() = getWindowSize()
