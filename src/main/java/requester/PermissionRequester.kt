package requester

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Asks the system for one runtime permission at a time. It must be created before the activity
 * starts, since result launchers are registered then.
 */
class PermissionRequester private constructor(activity: ComponentActivity) {

    private var onResult: (Boolean) -> Unit = {}
    private val launcher: ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { onResult(it) }

    fun request(permission: String, callback: (Boolean) -> Unit) {
        onResult = callback
        launcher.launch(permission)
    }

    companion object {
        fun create(activity: ComponentActivity) = PermissionRequester(activity)
    }
}

object PermissionRequestHelper {
    fun request(requester: PermissionRequester, permission: String, callback: (Boolean) -> Unit) =
        requester.request(permission, callback)
}
