/*
 * On each resume of HomeActivity, decides whether to open the notification permission screen. If
 * so, it starts that screen through Spreader, using one TimeSpreader keyed by a fixed name with a
 * two-day span. The prompt requires Android 13 or later, a displayed onboarding, at least two
 * counted book reads, and POST_NOTIFICATIONS neither granted nor flagged for a rationale.
 */
package app.activity

import app.spreader.Spreader
import app.spreader.TimeSpreader
import app.lifecycle.ActivityCallbacks
import android.Manifest
import android.app.Activity
import android.os.Build
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.scenes.permission.NotificationPermissionActivity
import org.koin.core.component.KoinComponent
import java.util.concurrent.TimeUnit
import app.usage.AppUsageCounter
import permissions.PermissionDecider
import settings2.SettingsRepository

class NotificationPermissionCallback(
    private val settingsRepository: SettingsRepository,
    private val appUsageCounter: AppUsageCounter,
    private val permissionDecider: PermissionDecider
) : ActivityCallbacks(), KoinComponent {

    private companion object {
        /**
         * One spreader in the companion is shared by all instances; two days is 172,800,000 ms.
         */
        private val permissionPromptSpreader = TimeSpreader.create("system-notification-permission", TimeUnit.DAYS.toMillis(2))
    }

    private fun shouldShowPermissionPrompt(activity: Activity) =
        activity is HomeActivity
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        && settingsRepository.isOnboardingDisplayed
        && appUsageCounter.getReadCount() >= 2
        && !permissionDecider.isGranted(Manifest.permission.POST_NOTIFICATIONS)
        && !permissionDecider.shouldShowRationale(activity, Manifest.permission.POST_NOTIFICATIONS)

    private fun showPermissionPrompt(activity: Activity) {
        Spreader.execute(permissionPromptSpreader) {
            activity.startActivity(NotificationPermissionActivity.createIntent())
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (shouldShowPermissionPrompt(activity)) {
            showPermissionPrompt(activity)
        }
    }
}
