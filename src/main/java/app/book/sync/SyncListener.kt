package app.book.sync

import java.util.concurrent.CopyOnWriteArrayList
import timber.log.Timber

/** Hears how a book sync with the backend goes. */
interface SyncListener {
    fun onSyncStarted()
    fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean)
    fun onSyncError(e: Throwable)
}

/** Writes each sync step to the log. */
class DefaultSyncListener : SyncListener {
    override fun onSyncStarted() {
        Timber.tag("Sync").d("started")
    }

    override fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean) {
        Timber.tag("Sync").d("finished, first: $wasFirstSync, new books: $gotNewBooks")
    }

    override fun onSyncError(e: Throwable) {
        Timber.tag("Sync").w(e, "failed")
    }
}

/** Passes each sync step to the inner listener, then to the screens' registered callbacks. */
class BookSyncManager(private val inner: SyncListener) : SyncListener {
    abstract class SyncCallback {
        open fun onSyncStarted() {}
        abstract fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean)
        abstract fun onSyncError(error: Throwable)
    }

    private val callbacks = CopyOnWriteArrayList<SyncCallback>()

    fun addCallback(callback: SyncCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun removeCallback(callback: SyncCallback) {
        callbacks.remove(callback)
    }

    fun register(callback: SyncCallback) = addCallback(callback)

    fun unregister(callback: SyncCallback) = removeCallback(callback)

    override fun onSyncStarted() {
        inner.onSyncStarted()
        callbacks.forEach { it.onSyncStarted() }
    }

    override fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean) {
        inner.onSyncFinished(wasFirstSync, gotNewBooks)
        callbacks.forEach { it.onSyncFinished(wasFirstSync, gotNewBooks) }
    }

    override fun onSyncError(e: Throwable) {
        inner.onSyncError(e)
        callbacks.forEach { it.onSyncError(e) }
    }
}

typealias CompositeSyncListener = BookSyncManager
