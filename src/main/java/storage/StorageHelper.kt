package storage

import android.content.Context

/** Bound in app.di2's coreModule; nothing else names it. */
class StorageHelper(private val context: Context) {
    companion object {
        fun create(context: Context) = StorageHelper(context)
    }
}
