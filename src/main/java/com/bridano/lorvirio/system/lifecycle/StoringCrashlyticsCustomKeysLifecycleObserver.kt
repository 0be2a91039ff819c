/*
 * On creation only, asks the injected logger, a logging.Logger rather than logging2.Logger, to
 * record device info.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.Logger

class StoringCrashlyticsCustomKeysLifecycleObserver(
    private val errorLogger: Logger,
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        errorLogger.logDeviceInfo()
    }
}
