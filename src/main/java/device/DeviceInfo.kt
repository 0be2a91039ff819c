/*
 * Reports device traits from Android build data, file-system block counts and system properties
 * read through a spawned getprop process. isMiui checks the brand first, so getSystemProperty runs
 * only on matching brands.
 */
package device

import android.app.ActivityManager
import android.app.KeyguardManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.StatFs
import java.io.BufferedReader
import java.io.InputStreamReader

class DeviceInfo constructor(
  private val activityManager: ActivityManager,
  private val locationManager: LocationManager,
  private val bluetoothManager: BluetoothManager,
  private val keyguardManager: KeyguardManager,
  private val packageManager: PackageManager,
  private val wifiManager: WifiManager,
  private val context: Context,
) : DeviceStatus {
  override fun isMiui(): Boolean {
    // The lowercased brand must equal one of three entries exactly; any other brand returns false
    // without spawning a process.
    val isMiuiBrand = listOf("xiaomi", "redmi", "poco").contains(Build.BRAND.lowercase())
    if (!isMiuiBrand) {
      return false
    }

    // Check for MIUI-specific system properties
    val miuiUiVersion = getSystemProperty("ro.miui.ui.version.name").isNullOrBlank()
    val miuiVersion = getSystemProperty("ro.mi.os.version.name").isNullOrBlank()

    // If either "ro.miui.ui.version.name" or "ro.mi.os.version.name" exists, it is MIUI
    return !miuiUiVersion || !miuiVersion
  }

  private fun getSystemProperty(property: String): String? =
      try {
        // Only the first output line is read; any failure to spawn or read yields null.
        val process = Runtime.getRuntime().exec("getprop $property")
        process.inputStream.use { inputStream ->
          BufferedReader(InputStreamReader(inputStream), 1024).readLine()
        }
      } catch (e: Exception) {
        null
      }

  // Free space in the app's files directory, in megabytes
  override fun getAvailableStorage(): Long {
    val stat = StatFs(context.filesDir.path)
    // Example: 4096-byte blocks times 262144 free blocks is 1073741824 bytes, divided by 1048576
    // gives 1024, with remainders truncated.
    return stat.blockSizeLong * stat.availableBlocksLong / (1024 * 1024)
  }
}
