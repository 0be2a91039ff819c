/*
 * Decides whether to offer an in-app update by matching Play Core update info against an update
 * priority read from remote config. suspendRun waits up to 3000 ms for the update-info task and
 * maps the outcome to NeedUpdate with the type, NoUpdate, Error after logging, or Canceled on
 * cancellation, timeout or when config yields no type.
 */
package com.bridano.lorvirio.usecases

import com.bridano.lorvirio.models.UpdateInfo
import com.bridano.lorvirio.scenes.home.models.CheckAppUpdateResult
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.reflect.TypeToken
import config.RemoteConfig
import usecase.UseCase
import logging.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class CheckAppUpdate(
  private val errorLogger: Logger,
  private val remoteConfig: RemoteConfig,
  dispatcher: CoroutineDispatcher
) : UseCase<AppUpdateManager, CheckAppUpdateResult>(dispatcher) {

  private fun UpdateInfo.findHighestPriority(): UpdateInfo.Version.UpdatePriority {
    // only entries with a version above 140 are taken into account
    val max: UpdateInfo.Version? = updates
      .filter { it.version > 140 }
      .maxByOrNull { it.priority }
    return if (max != null) {
      // When fromIndex yields null for the chosen priority value, the result falls back to
      // NO_UPDATE.
      UpdateInfo.Version.UpdatePriority.fromIndex(max.priority)
        ?: UpdateInfo.Version.UpdatePriority.NO_UPDATE
    } else {
      UpdateInfo.Version.UpdatePriority.NO_UPDATE // no update entry above version 140
    }
  }

  /**
   * When getObject returns null, ?. skips the search but let still runs with null, which falls
   * into the else branch just as NO_UPDATE does.
   */
  private fun resolveUpdateCode() = remoteConfig.getObject<UpdateInfo>(
    key = "app_updates",
    type = UpdateInfoTypeToken().type
  )?.findHighestPriority().let {
    when (it) {
      UpdateInfo.Version.UpdatePriority.FLEXIBLE -> AppUpdateType.FLEXIBLE
      UpdateInfo.Version.UpdatePriority.IMMEDIATE -> AppUpdateType.IMMEDIATE
      else -> null
    }
  }

  override suspend fun suspendRun(appUpdateManager: AppUpdateManager): CheckAppUpdateResult =
    withTimeoutOrNull(timeMillis = 3000L) {
      suspendCancellableCoroutine<CheckAppUpdateResult> { callback ->
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info: AppUpdateInfo ->
          val updateCode = resolveUpdateCode()
          if (updateCode == null) {
            callback.resume(CheckAppUpdateResult.Canceled)
          } else {
            // Both must hold, so a config asking IMMEDIATE while Play only allows FLEXIBLE gives
            // NoUpdate.
            val isUpdateAllowed =
              info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(updateCode)

            if (isUpdateAllowed) {
              callback.resume(CheckAppUpdateResult.NeedUpdate(info, updateCode))
            } else {
              callback.resume(CheckAppUpdateResult.NoUpdate)
            }
          }
        }
        appUpdateManager.appUpdateInfo.addOnFailureListener {
          errorLogger.logThrowable(it)
          callback.resume(CheckAppUpdateResult.Error(exception = it))
        }
        appUpdateManager.appUpdateInfo.addOnCanceledListener { callback.resume(CheckAppUpdateResult.Canceled) }
      }
    } ?: CheckAppUpdateResult.Canceled

  /**
   * Subclassing captures UpdateInfo as the generic type handed to getObject.
   */
  class UpdateInfoTypeToken : TypeToken<UpdateInfo>()
}
