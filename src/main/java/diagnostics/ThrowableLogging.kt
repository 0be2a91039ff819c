package diagnostics

import timber.log.Timber

/** Logs this throwable with a message that says what was being done. */
fun Throwable.logWithMessage(message: String) = Timber.e(this, message)
