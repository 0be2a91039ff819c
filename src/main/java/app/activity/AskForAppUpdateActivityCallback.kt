/*
 * On each start of a HomeActivity, when the remote flag is on and the execution tracker allows a
 * run, checks for an app update in the background. If an update is needed, it launches the update
 * flow on the main thread. For each launch, an inner listener watches the install state and, once
 * the download finishes, shows a dialog whose button completes the update. Listeners are kept in a
 * list so that onActivityDestroyed can unregister and drop the ones tied to the destroyed
 * activity.
 */
package app.activity

import time.DateTimeProvider
import app.lifecycle.ActivityCallbacks
import usecase.SuspendUseCase
import config.RemoteConfig
import app.book.sync.ExecutionTracker
import dispatchers.DispatcherProvider
import app.di.TaskScheduleModule
import app.dialog.DialogBuilder
import android.app.Activity
import android.view.View
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.scenes.home.models.CheckAppUpdateResult
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent

class AskForAppUpdateActivityCallback(
    private val remoteConfig: RemoteConfig,
    private val dateTimeProvider: DateTimeProvider,
    private val checkAppUpdate: SuspendUseCase<AppUpdateManager, CheckAppUpdateResult>,
    private val scheduler: ExecutionTracker = TaskScheduleModule.askForAppUpdateTask()
) : ActivityCallbacks(), KoinComponent {

    /**
     * The && chain short-circuits, so for any activity that is not HomeActivity the remote flag
     * and the tracker are never consulted; it is evaluated only after fetchAndActivate has been
     * called in the coroutine.
     */
    private fun shouldAskForUpdate(activity: Activity) =
        activity is HomeActivity &&
        remoteConfig.isEnabled("feature_flag_app_update") &&
        scheduler.canExecute(dateTimeProvider.now())

    /** Registered install listeners; each holds its activity, so each goes when its activity is destroyed. */
    private val updateListeners = mutableListOf<UpdateListener>()

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)

        // A new scope is built on every start and no Job ties it to the activity's lifecycle, so
        // the config fetch and the update check run off the main thread independently of the
        // activity.
        CoroutineScope(DispatcherProvider.background()).launch {
            remoteConfig.fetchAndActivate()

            if (shouldAskForUpdate(activity)) {
                val updateManager = AppUpdateManagerFactory.create(activity)
                val result = checkAppUpdate.execute(updateManager)

                if (result is CheckAppUpdateResult.NeedUpdate) {
                    // Registering the listener and starting the flow happen on the main thread,
                    // the same thread that runs onActivityDestroyed, so updateListeners is only
                    // changed from that one thread.
                    withContext(DispatcherProvider.main()) {
                        val listener = UpdateListener(activity, updateManager)
                        updateListeners += listener
                        updateManager.registerListener(listener)
                        updateManager.startUpdateFlowForResult(result.appUpdateInfo, activity, AppUpdateOptions.newBuilder(result.updateType).build(), 0)

                        // Only flexible updates call recordExecution; an immediate update leaves
                        // the tracker's record unchanged, so the next canExecute check sees no new
                        // entry.
                        if (result.updateType == AppUpdateType.FLEXIBLE) {
                            scheduler.recordExecution(true, dateTimeProvider.now())
                        }
                    }
                }
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
        // filter builds a separate list of matches first, so removing from updateListeners inside
        // forEach does not change the list being iterated.
        updateListeners.filter { it.activity == activity }.forEach { listener ->
            listener.appUpdateManager.unregisterListener(listener)
            updateListeners -= listener
        }
    }

    /**
     * Keeps both its activity and its manager, so the destroy hook can match it by activity and
     * unregister it from the manager it was registered with.
     */
    private inner class UpdateListener(
        val activity: Activity,
        val appUpdateManager: AppUpdateManager
    ) : InstallStateUpdatedListener {

        override fun onStateUpdate(state: InstallState) {
            // Every status except DOWNLOADED is ignored, and each DOWNLOADED report shows a new
            // dialog.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                buildViewForUpdateCompletionStart().show()
            }
        }

        /**
         * Button 2 gets no click action here; button 4 calls completeUpdate to install the
         * downloaded update.
         */
        private fun buildViewForUpdateCompletionStart() =
            DialogBuilder(activity, 1)
                .setTitleRes(R.string.app_update_title)
                .setMessageRes(R.string.app_update_description)
                .setButton2(R.string.app_update_not_now)
                .setButton4(R.string.app_update_now) { onUpdateClicked(it) }

        private fun onUpdateClicked(view: View) {
            appUpdateManager.completeUpdate()
        }
    }
}
