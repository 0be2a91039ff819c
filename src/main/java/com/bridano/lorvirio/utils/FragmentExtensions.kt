package com.bridano.lorvirio.utils

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

/** Runs [block] now if the fragment has its view, else once the main thread gets to it. */
fun Fragment.runWhenReady(block: () -> Unit) {
    if (view != null) block() else Handler(Looper.getMainLooper()).post { if (view != null) block() }
}
