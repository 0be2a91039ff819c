/*
 * Starts the use case that inserts the default magician themes on the given dispatcher each time
 * the observed owner starts, first cancelling any insertion still running from an earlier start.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class InsertingThemesLifecycleObserver(
    private val insertDefaultMagicianThemesIfNeeded: UseCase<Unit?, Unit>,
    private val dispatcher: CoroutineDispatcher,
) : DefaultLifecycleObserver {

    private var insertJob: Job? = null

    override fun onStart(owner: LifecycleOwner) {
        insertJob?.cancel()
        insertJob = CoroutineScope(dispatcher).launch {
            UseCase.executeWithoutParams(insertDefaultMagicianThemesIfNeeded)
        }
    }
}
