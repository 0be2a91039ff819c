package log

import logging2.Logger
import timber.log.Timber

/** Loggers that write each line to the device log, through Timber, under a tag. */
object LoggerFactory {
    fun withTag(tag: String) = Logger { Timber.tag(tag).i(it) }
}
