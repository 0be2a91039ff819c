package permissions

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Tells where a runtime permission stands: granted, worth a rationale, or refused for good. */
interface PermissionDecider {
    fun isGranted(permission: String): Boolean
    fun shouldShowRationale(activity: Activity, permission: String): Boolean
    fun isPermanentlyDenied(activity: Activity, permission: String): Boolean
    fun markAsDenied(activity: Activity, permission: String)
}

/**
 * A permission is refused for good once the user has denied it and the system no longer asks for
 * a rationale, since the system then shows no request at all.
 */
class DefaultPermissionDecider(
    private val context: Context,
    private val sharedPreferences: SharedPreferences
) : PermissionDecider {

    override fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    override fun shouldShowRationale(activity: Activity, permission: String) =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    override fun isPermanentlyDenied(activity: Activity, permission: String) =
        !isGranted(permission) && sharedPreferences.getBoolean(key(permission), false) &&
            !shouldShowRationale(activity, permission)

    override fun markAsDenied(activity: Activity, permission: String) {
        sharedPreferences.edit().putBoolean(key(permission), true).apply()
    }

    private fun key(permission: String) = "permission.denied.$permission"
}
