/*
 * Receives display commands from the debug presenter. The show*Row methods reveal rows according
 * to access rights, the label, message and toast methods take string resource ids, and the share
 * methods pass on a token, the device id or the dump files.
 */
package debug

import androidx.annotation.StringRes
import java.io.File

interface DebugView {
    fun showBetaRow()
    fun showPreprodRow()
    fun showMagicianRow()
    fun showChristmasModeRow()
    fun showShareFirebaseTokenRow()
    fun showDumpExported(dumpFile: File, destinationFile: File)
    fun shareFirebaseToken(token: String?)
    /**
     * Receives the API base URL in effect.
     */
    fun showApiUrl(apiUrl: String)
    fun showFetchFirebaseRow()
    fun showExportDeviceIdRow()
    fun showFirebaseMessage(@StringRes message: Int)
    fun showMagicianLabel(@StringRes magicianMode: Int)
    fun showBetaToast(@StringRes title: Int)
    fun showBetaLabel(@StringRes betaMode: Int)
    fun showBooksSynced()
    fun showBooksSyncFailed()
    fun showExportDumpRow()
    fun setChristmasModeChecked(value: Boolean)
    fun shareDeviceId(deviceId: String)
    fun showLoading()
}
