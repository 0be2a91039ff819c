/*
 * Writes app lifecycle events to the injected logger. Creation logs one line, each start first
 * logs a session record through Logger.logSession and then a foreground line, and stop logs a
 * background line.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging2.Logger

class LoggingAppLifecycleObserver(
    private val logger: Logger,
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        logger.log("App creation")
    }
    override fun onStart(owner: LifecycleOwner) {
        Logger.logSession(logger)
        logger.log("App foregrounded")
    }
    override fun onStop(owner: LifecycleOwner) {
        logger.log("App backgrounded")
    }
}
