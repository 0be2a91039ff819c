/*
 * Fetches remote config at creation and again at every start, each time on a new CoroutineScope
 * built on the injected dispatcher, and keeps only the latest launch in refreshJob.
 */
package com.bridano.lorvirio.system.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import config.RemoteConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RefreshingRemoteConfigLifecycleObserver(
    private val remoteConfig: RemoteConfig,
    private val dispatcher: CoroutineDispatcher,
) : DefaultLifecycleObserver {

    private var refreshJob: Job? = null

    private fun refreshRemoteConfig() {
        // The earlier job is cancelled before a new one is launched; for example, a start that
        // quickly follows creation cancels the creation fetch if it is still running.
        refreshJob?.cancel()
        refreshJob = CoroutineScope(dispatcher).launch {
            remoteConfig.fetch()
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        refreshRemoteConfig()
    }

    override fun onStart(owner: LifecycleOwner) {
        refreshRemoteConfig()
    }
}
