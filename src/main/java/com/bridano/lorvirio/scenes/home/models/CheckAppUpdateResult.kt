/*
 * A closed set of outcomes of an app update check, so a when over it can cover every case without
 * an else branch.
 */
package com.bridano.lorvirio.scenes.home.models

import com.google.android.play.core.appupdate.AppUpdateInfo

sealed class CheckAppUpdateResult {

    data object NoUpdate : CheckAppUpdateResult()
    data object Canceled : CheckAppUpdateResult()
    data class NeedUpdate(
        val appUpdateInfo: AppUpdateInfo,
        val updateType: Int
    ) : CheckAppUpdateResult()

    data class Error(val exception: Exception) : CheckAppUpdateResult()

}
