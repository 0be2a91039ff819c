package app.book.sync

/** Told when a sync of the book catalogue starts, ends or fails. */
interface SyncListener {
    fun onSyncStarted() {}
    fun onSyncFinished(wasFirstSync: Boolean, gotNewBooks: Boolean)
    fun onSyncError(error: Throwable)
}
