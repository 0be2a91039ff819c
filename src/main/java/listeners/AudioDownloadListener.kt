package listeners

/** Told how the download of a book's audio goes; each event may be ignored. */
interface AudioDownloadListener {
    fun onStart() {}
    fun onComplete() {}
    fun onError(error: Throwable) {}
}
