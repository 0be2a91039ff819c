/*
 * On creation, installs a process-wide uncaught-exception handler that turns the throwable into
 * text with the injected mapper, logs a session record and a fatal line, and then passes the same
 * thread and throwable on to the handler that was installed before, so earlier crash handling
 * still runs after logging.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.mapper.Mapper
import logging2.Logger

class LoggingCrashLifecycleObserver(
    private val logger: Logger,
    private val throwableToStringMapper: Mapper<Throwable, String>,
): DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        // The current handler is read before it is replaced so it can be chained; it may be null,
        // and then nothing runs after the log lines.
        val originalHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(
            LoggingUncaughtHandler(originalHandler)
        )
    }

    private inner class LoggingUncaughtHandler(
        private val previousHandler: Thread.UncaughtExceptionHandler?,
    ): Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            val message = throwableToStringMapper.map(e)
            Logger.logSession(logger)
            logger.log("Fatal: $message")
            previousHandler?.uncaughtException(t, e)
        }
    }
}
