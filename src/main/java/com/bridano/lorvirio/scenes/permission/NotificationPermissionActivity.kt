/*
 * Shows a screen that asks for the notification permission when the user taps validate, choosing
 * one of four paths. If the permission is already granted, the screen closes. If it is permanently
 * denied, a dialog leads to the app's system settings page. If the system says a rationale should
 * be shown, a dialog comes before the request; otherwise the request goes out directly. Whatever
 * the request returns, the screen closes, and a refusal is first recorded through markAsDenied.
 */
package com.bridano.lorvirio.scenes.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import app.ui.base.BaseActivity
import com.bridano.lorvirio.R
import app.dialog.DialogBuilder
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import permissions.PermissionDecider
import requester.PermissionRequestHelper
import requester.PermissionRequester

class NotificationPermissionActivity : BaseActivity() {

    private val permissionManager: PermissionDecider by inject()
    /**
     * Created as a field initializer, so the requester exists before onCreate runs.
     */
    private val permissionRequester = PermissionRequester.create(this)

    companion object NotificationLauncher : KoinComponent {

        // Uses the Context from Koin, so callers need no Context of their own to build the intent.
        fun createIntent() = Intent(get<Context>(), NotificationPermissionActivity::class.java)
    }

    fun onCloseClick(view: View) = finish()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_permission)
    }

    fun onValidateClick(view: View) = checkNotificationPermission()

    private fun checkNotificationPermission() {
        when {
            permissionManager.isGranted(Manifest.permission.POST_NOTIFICATIONS) -> finish()

            // Permission can no longer be requested: send the user to the app settings
            permissionManager.isPermanentlyDenied(this, Manifest.permission.POST_NOTIFICATIONS) -> {
                // Skips the dialog once the activity is finishing, so no dialog is attached to a
                // closing window.
                if (!this.isFinishing)
                    this.showRationaleDialog {
                        this.startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", "com.bridano.lorvirio", null))
                        )
                    }
            }

            // Checked after permanent denial, so when both conditions hold, the settings path
            // wins.
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS) -> {
                if (!this.isFinishing)
                    this.showRationaleDialog { requestPermission() }
            }

            else -> requestPermission()
        }
    }

    private fun requestPermission() {
        // Both outcomes finish the screen; a refusal is recorded with markAsDenied before
        // finishing.
        PermissionRequestHelper.request(permissionRequester, Manifest.permission.POST_NOTIFICATIONS) { isGranted ->
            if (isGranted) finish() else {
                permissionManager.markAsDenied(this, Manifest.permission.POST_NOTIFICATIONS)
                finish()
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button; "not now" only dismisses it,
     * and only "allow" runs onValidate.
     */
    private fun showRationaleDialog(onValidate: () -> Unit) {
        DialogBuilder(this)
            .setTitleRes(R.string.dashboard_home_permissions_notifications_title)
            .setMessageRes(R.string.dashboard_home_permissions_notifications_body)
            .setCancelable(false)
            .setButton3(R.string.common_button_not_now)
            .setButton4(R.string.common_button_allow) {
                onValidate()
            }
            .show()
    }
}
