package debug

import androidx.annotation.StringRes
import java.io.File

interface DebugView {
    fun showAdminOptions()
    fun showSyncOptions()
    fun showProductionOptions()
    fun showDebugOptions()
    fun showMagicianState()
    /**
     * dumpFile is the produced backup, and destinationFile is the target the presenter builds from
     * the backup name.
     */
    fun showDumpExported(dumpFile: File, destinationFile: File)
    fun showFirebaseToken(token: String?)
    /**
     * Receives the API base URL in effect, not a mode flag.
     */
    fun showApiUrl(preprodMode: String)
    fun showClientOptions()
    fun showHiddenOptions()
    /**
     * Takes string resource ids, not text.
     */
    fun showFirebaseMessage(@StringRes message: Int)
    fun showMagicianLabel(@StringRes magicianMode: Int)
    fun showBetaToast(@StringRes title: Int)
    fun showBetaLabel(@StringRes betaMode: Int)
    fun showBooksSynced()
    fun showBooksSyncFailed()
    fun showSyncProgress()
    fun showBetaSwitch(value: Boolean)
    fun showDeviceId(deviceId: String)
    fun showLoading()
}
