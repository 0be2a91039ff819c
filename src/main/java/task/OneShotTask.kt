package task

import app.book.sync.SharedPrefsExecutionTracker

/** Tracks one task that may run again once its period has passed since its last success. */
typealias OneShotTask = SharedPrefsExecutionTracker
