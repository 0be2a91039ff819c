package app.book.sync

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The sync listener the book sync reports to: it hands each event on to the callbacks that the
 * screens register while they show.
 */
class BookSyncManager : SyncListener {

    abstract class SyncCallback : SyncListener

    private val callbacks = CopyOnWriteArrayList<SyncListener>()

    fun addCallback(callback: SyncListener) {
        callbacks.addIfAbsent(callback)
    }

    fun removeCallback(callback: SyncListener) {
        callbacks.remove(callback)
    }

    fun register(callback: SyncListener) = addCallback(callback)

    fun unregister(callback: SyncListener) = removeCallback(callback)

    override fun onSyncStarted() = callbacks.forEach { it.onSyncStarted() }

    override fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean) =
        callbacks.forEach { it.onSyncFinished(wasFirstSync, gotNewBooks) }

    override fun onSyncError(error: Throwable) = callbacks.forEach { it.onSyncError(error) }
}
