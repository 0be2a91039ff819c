/*
 * Drives a debug settings screen. The rights given to setRights decide which rows start() reveals
 * and fills in. Most actions either flip a flag in SettingsRepository, log an analytics event and
 * refresh the matching label, or launch a coroutine on the injected dispatcher that pushes its
 * result back to the view. Every launched coroutine is a child of one Job, which stop() cancels
 * and start() replaces. accept and setRights must run before start or any action, because view and
 * rights are lateinit.
 */
package debug

import config.RemoteConfig
import usecase.SuspendUseCase
import app.analytics.Analytics
import android.content.res.Resources
import android.os.Environment
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.providers.TempFileProvider
import com.bridano.lorvirio.usecases.GetBooksFromServer
import access.AccessRights
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.backup.CacheBackupSource
import app.auth.MessageTokenStore
import notifier.ChangeNotifier
import settings2.SettingsRepository

class DebugPresenterImpl(
    private val settingsRepository: SettingsRepository,
    private val changeNotifier: ChangeNotifier,
    private val remoteConfig: RemoteConfig,
    private val resources: Resources,
    private val firebaseMessageTokenRepository: MessageTokenStore,
    private val dumpProducer: CacheBackupSource,
    private val deviceUniqueIdProvider: Provider<String>,
    private val getBooksFromServer: SuspendUseCase<GetBooksFromServer.GetBooksFromServerData, Boolean>,
    private val dispatcher: CoroutineDispatcher
) : DebugPresenter {

    /**
     * Set only by accept; reading it earlier throws because it is lateinit.
     */
    private lateinit var view: DebugView
    /**
     * Read through isAdmin and isClientOrAdmin, so calling start() before setRights throws.
     */
    private lateinit var rights: AccessRights
    /**
     * Parent of every launched coroutine. A cancelled Job cannot parent new work, so a launch made
     * after stop() and before the next start() is cancelled at once.
     */
    private var job = Job()

    private val isAdmin
        get() = rights == AccessRights.ADMIN

    /**
     * CLIENT or ADMIN passes; any other rights value gets no rows from start().
     */
    private val isClientOrAdmin
        get() = rights == AccessRights.CLIENT || isAdmin

    /**
     * Maps the stored beta flag to one of two string resources; the magician label below follows
     * the same pattern.
     */
    private fun updateBetaLabel() {
        view.showBetaLabel(
            if (settingsRepository.isBetaMode) R.string.settings_debug_beta_on
            else R.string.settings_debug_beta_off
        )
    }

    private fun updateChristmasModeSwitch() {
        view.setChristmasModeChecked(settingsRepository.isForceChristmasMode)
    }

    private fun updateMagicianLabel() {
        view.showMagicianLabel(
            if (settingsRepository.isMagicianUnleashed) R.string.settings_debug_magician_mode_on
            else R.string.settings_debug_magician_mode_off
        )
    }

    /**
     * The preprod flag picks one of two fixed base URLs, and toggleApiServer calls this after each
     * flip so the label tracks the setting.
     */
    private fun updateApiUrl() {
        view.showApiUrl(if(settingsRepository.isPreprodMode) "https://apipp.service.example/api/" else "https://api.service.example/api/")
    }

    override fun accept(view: DebugView) {
        this.view = view
    }

    /**
     * Only stores the flag, with no view refresh, unlike the other toggles.
     */
    override fun setForceChristmasMode(isOn: Boolean) {
        settingsRepository.isForceChristmasMode = isOn
    }

    override fun shareFirebaseToken() {
        view.shareFirebaseToken(firebaseMessageTokenRepository.getToken())
    }

    override fun toggleApiServer() {
        // Each branch logs an event naming the target server before writing the flipped flag, then
        // refreshes the URL.
        if(settingsRepository.isPreprodMode) {
            Analytics.DEFAULT.logEvent("settings_debug_api_switch_to_prod")
            settingsRepository.isPreprodMode = false
            updateApiUrl()
        } else {
            Analytics.DEFAULT.logEvent("settings_debug_api_switch_to_preprod")
            settingsRepository.isPreprodMode = true
            updateApiUrl()
        }
    }

    override fun exportDump() {
        // Runs under dispatcher + job, so stop() cancels an export that is still in progress.
        CoroutineScope(dispatcher + job).launch {

            val file = dumpProducer.createBackupFile()

            val dstDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

            // If the public Downloads directory is null, nothing is shown to the view.
            dstDirectory?.let {
                it.mkdirs()

                // The view gets the backup file and a fresh temp file named by getBackupName; this
                // method itself writes nothing into dstDirectory.
                view.showDumpExported(file, TempFileProvider.factory.create(dumpProducer.getBackupName()).get())
            }
        }
    }

    override fun toggleMagicianMode() {
        if(settingsRepository.isMagicianUnleashed) {
            Analytics.DEFAULT.logEvent("settings_debug_magician_leash_click")
            settingsRepository.isMagicianUnleashed = false
            updateMagicianLabel()
        } else {
            Analytics.DEFAULT.logEvent("settings_debug_magician_unleash_click")
            settingsRepository.isMagicianUnleashed = true
            updateMagicianLabel()
        }
    }


    override fun fetchFirebaseStatus() {
        CoroutineScope(dispatcher + job).launch {
            // fetchAndActivate is awaited inside the coroutine: true selects the success string,
            // false the error string.
            view.showFirebaseMessage(
                if(remoteConfig.fetchAndActivate()) R.string.settings_debug_fetch_firebase_success
                else R.string.settings_debug_fetch_firebase_error
            )
        }
    }

    override fun forceSync() {
        // Loading is shown synchronously before the launch, so it appears even if the coroutine is
        // cancelled before it runs.
        view.showLoading()
        CoroutineScope(dispatcher + job).launch {
            val getBooksSynced = getBooksFromServer(
                GetBooksFromServer.GetBooksFromServerData(ignoreLastSyncDate = true)
            )
            if(getBooksSynced) {
                // Listeners for Book changes are notified before the view reports success.
                changeNotifier.notifyChanged(Book::class)
                view.showBooksSynced()
            } else {
                view.showBooksSyncFailed()
            }
        }
    }

    override fun setRights(rights: AccessRights) {
        this.rights = rights
    }

    override fun start() {
        // A new Job replaces the one cancelled by the previous stop(), so actions can launch
        // again.
        job = Job()
        // The two blocks are not exclusive, so an admin gets the five admin rows with their
        // current values and also the three client rows below.
        if (isAdmin) {
            view.showBetaRow()
            view.showPreprodRow()
            view.showMagicianRow()
            view.showChristmasModeRow()
            view.showShareFirebaseTokenRow()
            updateBetaLabel()
            updateApiUrl()
            updateMagicianLabel()
            updateChristmasModeSwitch()
        }
        if (isClientOrAdmin) {
            view.showFetchFirebaseRow()
            view.showExportDeviceIdRow()
            view.showExportDumpRow()
        }
    }

    override fun stop() {
        job.cancel()
    }

    override fun toggleBetaMode() {
        // Works like the other toggles but also shows a toast whose text names the new state.
        if (settingsRepository.isBetaMode) {
            Analytics.DEFAULT.logEvent("settings_debug_switch_to_production")
            settingsRepository.isBetaMode = false
            updateBetaLabel()
            view.showBetaToast(R.string.settings_debug_dev_mode_off)
        } else {
            Analytics.DEFAULT.logEvent("settings_debug_switch_to_beta")
            settingsRepository.isBetaMode = true
            updateBetaLabel()
            view.showBetaToast(R.string.settings_debug_dev_mode_on)
        }
    }

    override fun shareDeviceId() {
        view.shareDeviceId(deviceUniqueIdProvider.get())
    }

}
