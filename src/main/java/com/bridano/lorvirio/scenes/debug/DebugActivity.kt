/*
 * Debug settings screen that serves as the view side of DebugPresenter. onCreate wires each
 * settings row to a handler, and most handlers log an analytics event before forwarding to the
 * presenter. It then attaches itself to the presenter, passes it the access rights carried by the
 * launching intent, and starts it. The presenter calls back the show* methods to make rows
 * visible, set subtitles, and open dialogs or share sheets. The presenter is stopped in onDestroy,
 * and intents for this screen are built with the companion's createIntent.
 */
package com.bridano.lorvirio.scenes.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.analytics.Analytics
import app.dialog.DialogBuilder
import app.extensions.copyToFile
import app.extensions.getDebugMenuRights
import app.extensions.putDebugMenuRights
import app.ui.base.BaseActivity
import com.bridano.lorvirio.R
import com.bridano.lorvirio.views.settings.ButtonSettingRow
import com.bridano.lorvirio.views.settings.SwitchSettingRow
import debug.DebugPresenter
import debug.DebugView
import java.io.File
import access.AccessRights
import org.koin.android.ext.android.get
import org.koin.core.component.KoinComponent

class DebugActivity : BaseActivity(), DebugView {

    private lateinit var betaSettingsRow: ButtonSettingRow
    private lateinit var preprodSettingsRow: ButtonSettingRow
    private lateinit var magicianSettingsRow: ButtonSettingRow
    private lateinit var exportDumpRow: ButtonSettingRow
    private lateinit var fetchFirebaseRow: ButtonSettingRow
    private lateinit var christmasSettingsRow: SwitchSettingRow
    private lateinit var exportDeviceIdRow: ButtonSettingRow
    private lateinit var shareFirebaseMessageTokenRow: ButtonSettingRow
    /**
     * Holds only the loading dialog created by showLoading, so the sync result callbacks can
     * cancel it; other dialogs are shown without keeping a reference.
     */
    private var dialog: AlertDialog? = null
    /**
     * Resolved from Koin on first access, which first happens while onCreate binds the row
     * handlers.
     */
    private val presenter by lazy { get<DebugPresenter>() }

    private fun showMessage(text: String) {
        DialogBuilder(this)
            .setMessage(text)
            .setButton1(R.string.ok)
            .show()
    }

    /**
     * The dump is copied to the destination first, and only after that is the confirmation dialog
     * built.
     */
    override fun showDumpExported(dumpFile: File, destinationFile: File) {
        dumpFile.inputStream().copyToFile(destinationFile)
        DialogBuilder(this)
            .setMessage(getString(R.string.dump_exported))
            .setButton1(R.string.ok)
            .show()
    }

    override fun showBetaRow() {
        betaSettingsRow.visibility = View.VISIBLE
    }

    /**
     * The token is nullable and is put into EXTRA_TEXT as it is, without a null check.
     */
    override fun shareFirebaseToken(token: String?) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, token)
        startActivity(Intent.createChooser(sendIntent, ""))
    }

    override fun showPreprodRow() {
        preprodSettingsRow.visibility = View.VISIBLE
    }

    override fun showShareFirebaseTokenRow() {
        shareFirebaseMessageTokenRow.visibility = View.VISIBLE
    }

    override fun showApiUrl(apiUrl: String) {
        preprodSettingsRow.setSubtitle(apiUrl)
    }

    /**
     * Uses the same plain-text share pattern as shareFirebaseToken, but with a non-null device id.
     */
    override fun shareDeviceId(deviceId: String) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, deviceId)
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, "send"))
    }

    override fun showBooksSynced() {
        // This does nothing if showLoading never ran. The reference is not cleared afterwards, so
        // a later result callback cancels the same dialog again.
        dialog?.cancel()
        DialogBuilder(this)
            .setTitleRes(R.string.force_sync_complete_title)
            .setMessageRes(R.string.force_sync_complete_message)
            .setButton1(R.string.ok)
            .show()
    }

    override fun showBooksSyncFailed() {
        dialog?.cancel()
        DialogBuilder(this)
            .setTitleRes(R.string.sync_failed_title)
            .setMessageRes(R.string.sync_failed_message)
            .setButton1(R.string.ok)
            .show()
    }

    override fun showLoading() {
        // Not cancellable, so the user cannot dismiss it. It stays open until showBooksSynced or
        // showBooksSyncFailed cancels it, and a second call overwrites the stored reference
        // without cancelling the earlier dialog.
        dialog = DialogBuilder(this)
            .setMessageRes(R.string.force_sync_progress_message)
            .setLoaderVisible(true)
            .setCancelable(false)
            .show()
    }

    override fun showFetchFirebaseRow() {
        fetchFirebaseRow.visibility = View.VISIBLE
    }

    override fun showChristmasModeRow() {
        christmasSettingsRow.visibility = View.VISIBLE
    }

    override fun showBetaLabel(betaMode: Int) {
        betaSettingsRow.setSubtitle(betaMode)
    }

    override fun showMagicianLabel(magicianMode: Int) {
        magicianSettingsRow.setSubtitle(magicianMode)
    }

    override fun showExportDumpRow() {
        exportDumpRow.visibility = View.VISIBLE
    }

    /**
     * Every lateinit row must be assigned before presenter.accept and start. Presenter callbacks
     * touch these rows, and reading an unassigned lateinit property throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        setTitle(R.string.debug_menu_title)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        betaSettingsRow = findViewById<ButtonSettingRow>(R.id.beta_settings_row).apply {
            setTitle(R.string.beta_settings)
            // Evaluating presenter::toggleBetaMode reads the lazy presenter at this point, which
            // resolves it from Koin. Unlike the lambda handlers below, this click logs no
            // analytics event.
            onClick = presenter::toggleBetaMode
        }
        preprodSettingsRow = findViewById<ButtonSettingRow>(R.id.preprod_settings_row).apply {
            setTitle(R.string.debug_sync_mode)
            onClick = presenter::toggleApiServer
        }
        magicianSettingsRow = findViewById<ButtonSettingRow>(R.id.magician_settings_row).apply {
            setTitle(R.string.magician_mode)
            onClick = { onMagicianClick() }
        }
        exportDumpRow = findViewById<ButtonSettingRow>(R.id.export_dump_row).apply {
            setTitle(R.string.export_dump)
            onClick = { onExportDumpClick() }
        }
        fetchFirebaseRow = findViewById<ButtonSettingRow>(R.id.fetch_firebase_row).apply {
            setTitle(R.string.debug_fetch_firebase)
            onClick = { onFetchFirebaseClick() }
        }
        exportDeviceIdRow = findViewById<ButtonSettingRow>(R.id.export_device_id_row).apply {
            setTitle(R.string.debug_show_device_id_title)
            onClick = { onExportDeviceIdClick() }
        }
        shareFirebaseMessageTokenRow = findViewById<ButtonSettingRow>(R.id.share_firebase_token_row).apply {
            setTitle(R.string.share_firebase_token)
            onClick = { onShareFirebaseTokenClick() }
        }
        christmasSettingsRow = findViewById<SwitchSettingRow>(R.id.christmas_settings_row).apply {
            setTitle(R.string.debug_enable_christmas_mode_title)
            setSubtitle(R.string.debug_enable_christmas_mode_description)
            setOnCheckedChanged { value -> onChristmasModeChanged(value) }
        }
        // The order matters here: the view is attached first, then the rights taken from the
        // launching intent are passed in, and only then does the presenter start.
        presenter.accept(this)
        presenter.setRights(intent.getDebugMenuRights())
        presenter.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is stopped after the base class has run its own destroy handling.
        presenter.stop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes this activity instead of navigating to a parent.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun showFirebaseMessage(message: Int) {
        showMessage(getString(message))
    }

    override fun setChristmasModeChecked(value: Boolean) {
        christmasSettingsRow.setSwitchValue(value)
    }

    /**
     * Cancel only closes the dialog, while the confirm button calls presenter.forceSync.
     */
    override fun showBetaToast(title: Int) {
        DialogBuilder(this, 1)
            .setTitleRes(title)
            .setMessageRes(R.string.beta_toast_message)
            .setButton1(R.string.cancel)
            .setButton4(R.string.debug_confirm) {
                presenter.forceSync()
            }.show()
    }

    override fun showExportDeviceIdRow() {
        exportDeviceIdRow.visibility = View.VISIBLE
    }

    override fun showMagicianRow() {
        magicianSettingsRow.visibility = View.VISIBLE
    }

    /**
     * Each click handler below logs its fixed analytics event before forwarding to the presenter,
     * so the event is recorded even if the presenter call then fails.
     */
    private fun onShareFirebaseTokenClick() {
        Analytics.DEFAULT.logEvent("settings_debug_share_firebase_token")
        presenter.shareFirebaseToken()
    }

    private fun onChristmasModeChanged(value: Boolean) {
        Analytics.DEFAULT.logEvent("settings_debug_christmas_mode_click")
        presenter.setForceChristmasMode(value)
    }

    private fun onMagicianClick() {
        Analytics.DEFAULT.logEvent("settings_debug_magician_click")
        presenter.toggleMagicianMode()
    }

    private fun onExportDumpClick() {
        Analytics.DEFAULT.logEvent("settings_debug_export_dump_click")
        presenter.exportDump()
    }

    private fun onFetchFirebaseClick() {
        Analytics.DEFAULT.logEvent("settings_debug_fetch_firebase_click")
        presenter.fetchFirebaseStatus()
    }

    private fun onExportDeviceIdClick() {
        Analytics.DEFAULT.logEvent("settings_debug_export_device_id_click")
        presenter.shareDeviceId()
    }

    /**
     * The companion implements KoinComponent so createIntent can take the application Context from
     * Koin without the caller passing one.
     */
    companion object LAUNCHER : KoinComponent {
        fun createIntent(rights: AccessRights): Intent {
            val intent = Intent(getKoin().get<Context>(), DebugActivity::class.java)
            // The rights are attached through the intent extension and read back in onCreate with
            // getDebugMenuRights.
            return intent.putDebugMenuRights(rights)
        }
    }
}
