package com.bridano.lorvirio.utils

import android.app.Activity
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment

// Runs once the fragment's view has its size.
fun Fragment.runWhenReady(block: () -> Unit) {
    view?.doOnLayout { block() }
}

val Activity.windowSize get() = getWindowSize()
