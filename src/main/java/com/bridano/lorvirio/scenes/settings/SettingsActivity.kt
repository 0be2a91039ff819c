/*
 * Builds the settings screen as a passive view for SettingsPresenter. onCreate binds each row from
 * the layout and gives it a title and a click, toggle or slider handler; the handler logs an
 * analytics event, then either forwards the choice to the presenter or starts another screen. Each
 * onResume attaches the activity to the presenter and starts it, and the presenter calls the
 * SettingsView methods back to fill in values, show or hide rows, and drive the promo-code and
 * sync dialogs. Loading dialogs are kept in fields so that the matching result callback can cancel
 * them first. A broadcast receiver lives from onCreate to onDestroy and passes premium changes on
 * to the presenter, which onDestroy also stops.
 */
package com.bridano.lorvirio.scenes.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import app.analytics.Analytics
import app.dialog.DialogBuilder
import app.extensions.applyWindowInsets
import app.extensions.putStringArg
import app.support.mail.MailDescriptor
import app.support.mail.Mailer
import app.ui.base.BaseActivity
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.debug.DebugActivity
import com.bridano.lorvirio.scenes.promo.PromoActivity
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult
import com.bridano.lorvirio.utils.openTtsSettings
import com.bridano.lorvirio.views.settings.BgMusicSettingRow
import com.bridano.lorvirio.views.settings.ButtonSettingRow
import com.bridano.lorvirio.views.settings.SliderSettingRow
import com.bridano.lorvirio.views.settings.SwitchSettingRow
import com.bridano.lorvirio.views.settings.TextColorSettingRow
import access.AccessRights
import settings.SettingsPresenter
import settings.SettingsView
import ui.touch.VeryLongClickListener.Companion.setVeryLongClickListener
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.util.concurrent.TimeUnit

class SettingsActivity : BaseActivity(), SettingsView {
    /**
     * The rows are lateinit and are all assigned in onCreate, except versionSettingsRow, which
     * onResume assigns before the presenter starts; a presenter callback reaching a row before
     * then would throw.
     */
    private lateinit var textColorSettingsRow: TextColorSettingRow
    private lateinit var versionSettingsRow: ButtonSettingRow
    private lateinit var subscribeSettingsRow: ButtonSettingRow
    private lateinit var getPromoCodeSettingsRow: ButtonSettingRow
    private lateinit var redeemPromoCodeSettingsRow: ButtonSettingRow
    private lateinit var reportBugSettingsRow: ButtonSettingRow
    private lateinit var privacySettingsRow: ButtonSettingRow
    private lateinit var forceSyncSettingsRow: ButtonSettingRow
    private lateinit var resetSettingsRow: ButtonSettingRow
    private lateinit var surveyContainer: ConstraintLayout
    private lateinit var surveySettingsRow: ButtonSettingRow
    private lateinit var languageContainer: ConstraintLayout
    private lateinit var languageSettingsRow: ButtonSettingRow
    private lateinit var bgMusicSettingsRow: BgMusicSettingRow
    private lateinit var bgMusicVolumeSettingsRow: SliderSettingRow
    private lateinit var playbackInfiniteLoopSettingsRow: SwitchSettingRow
    private lateinit var ttsSettingsRow: ButtonSettingRow
    private lateinit var fontSizeSettingsRow: SliderSettingRow

    /**
     * This holds the non-cancelable sync spinner, so that showSyncSuccess or showSyncFailure can
     * close it before showing their own dialog.
     */
    private var loadingDialog: AlertDialog? = null
    /**
     * This holds the promo-code verifying spinner, which is cancelled by showInvalidPromoCode or
     * showPromoCodeResult.
     */
    private var promoCodeDialog: AlertDialog? = null

    private val premiumReceiver = PremiumChangeReceiver()
    /**
     * Resolved lazily by Koin on first use, which is the first row callback or onResume.
     */
    val presenter: SettingsPresenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.scene_settings)
        setTitle(R.string.settings_title)

        val rootContainer = findViewById<ViewGroup>(R.id.container)
        // The status bar inset is applied to the root container.
        rootContainer.applyWindowInsets(hasStatusBar = true)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The hidden debug entry opens only after the toolbar is held for three seconds, and the
        // password typed here goes to the presenter, which may answer through openDebugMenu.
        toolbar.setVeryLongClickListener(3L, TimeUnit.SECONDS) {
            Analytics.DEFAULT.logEvent("settings_debug_click")
            // The prompt is skipped unless the activity is at least RESUMED, so no dialog is shown
            // while the screen is paused or going away.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@setVeryLongClickListener
            DialogBuilder(this)
                .setTitleRes(R.string.settings_debug_prompt)
                .setInput(R.string.action_ok) { value ->
                    presenter.onDebugPassword(value)
                }
                .decorateInput { input ->
                    input.inputType = InputType.TYPE_CLASS_TEXT
                }
                .show()
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        surveyContainer = findViewById(R.id.container_survey_entry)
        surveySettingsRow = findViewById(R.id.row_survey_entry)

        languageContainer = findViewById(R.id.container_language)
        // The per-app language row is shown only on API 33 (TIRAMISU) or later, the first level
        // that has the app locale settings screen.
        languageContainer.isVisible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        languageSettingsRow = findViewById<ButtonSettingRow>(R.id.row_language).apply {
            setTitle(R.string.settings_language_title)
            setSubtitle(R.string.settings_language_subtitle)
            onClick = {
                Analytics.DEFAULT.logEvent("settings_language_click")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // This opens the system language page for this package. The version check is
                    // repeated inside the handler so that the newer Settings constant is never
                    // used on older devices.
                    Intent(
                        Settings.ACTION_APP_LOCALE_SETTINGS,
                        Uri.parse("package:$packageName")
                    ).let(::startActivity)
                }
            }
        }

        // The handler only logs an analytics event.
        bgMusicSettingsRow = findViewById<BgMusicSettingRow>(R.id.row_bg_music).apply {
            onClick = {
                Analytics.DEFAULT.logEvent("settings_set_bg_music")
            }
        }

        bgMusicVolumeSettingsRow = findViewById<SliderSettingRow>(R.id.row_bg_music_volume).apply {
            setTitle(R.string.settings_bg_music_volume_title)
            setSubtitle(R.string.settings_bg_music_volume_subtitle)
            // The presenter gets a fraction, not the slider value. For example, a slider value of
            // 60 becomes 60 / 100 / 4 = 0.15.
            onValueSelected = { value ->
                Analytics.DEFAULT.logEvent("settings_set_bg_music_volume")
                // The slider's full range maps to a quarter of the maximum volume
                presenter.onVolumeChange(value / 100.0F / 4.0F)
            }
        }

        playbackInfiniteLoopSettingsRow = findViewById<SwitchSettingRow>(R.id.row_playback_loop).apply {
            setTitle(R.string.settings_playback_loop_title)
            setSubtitle(R.string.settings_playback_loop_subtitle)
            // The switch state is passed straight to the presenter; setPlaybackLoopChecked sets it
            // back from presenter state.
            setOnCheckedChanged { value ->
                Analytics.DEFAULT.logEvent("settings_playback_infinite_loop")
                presenter.onPlaybackLoopToggle(value)
            }
        }

        ttsSettingsRow = findViewById<ButtonSettingRow>(R.id.row_tts).apply {
            setTitle(R.string.settings_tts_title)
            setSubtitle(R.string.settings_tts_subtitle)
            onClick = {
                Analytics.DEFAULT.logEvent("settings_tts_click")
                this@SettingsActivity.openTtsSettings()
            }
        }

        fontSizeSettingsRow = findViewById<SliderSettingRow>(R.id.row_font_size).apply {
            setTitle(R.string.settings_text_size_title)
            setSubtitle(R.string.settings_text_size_subtitle)
            onValueSelected = { value ->
                Analytics.DEFAULT.logEvent("settings_set_text_size")
                presenter.onFontSizeChange(value)
            }
            // Text size is limited to 16 through 40, and setFontSizeValue passes the presenter's
            // value to this slider unchanged.
            setSeekbarMin(16)
            setSeekbarMax(40)
        }

        textColorSettingsRow = findViewById<TextColorSettingRow>(R.id.row_text_color).apply {
            onClick = {
                Analytics.DEFAULT.logEvent("settings_set_text_color")
            }
        }

        subscribeSettingsRow = findViewById<ButtonSettingRow>(R.id.row_subscribe).apply {
            setTitle(R.string.settings_subscription_title)
            setSubtitle(R.string.settings_subscription_subtitle)
            onClick = {
                Analytics.DEFAULT.logEvent("settings_subscribe_click")
                presenter.onUpgradeClick()
            }
        }

        getPromoCodeSettingsRow = findViewById<ButtonSettingRow>(R.id.row_get_promo_code).apply {
            setTitle(R.string.settings_promo_code_title)
            setSubtitle(R.string.settings_promo_code_subtitle)
            onClick = {
                Analytics.DEFAULT.logEvent("settings_get_promo_code_click")
                PromoActivity.createIntent().let(::startActivity)
            }
        }

        // Redeeming is a chain of steps: the input dialog goes to onRedeemPromoCodeValidated, then
        // the presenter may call showPromoCodeLoading, and the flow ends in showPromoCodeResult,
        // showInvalidPromoCode or redeemOnPlayStore.
        redeemPromoCodeSettingsRow = findViewById<ButtonSettingRow>(R.id.row_redeem_promo_code).apply {
            setTitle(R.string.settings_redeem_promo_code_title)
            setSubtitle(R.string.settings_promo_code_redeem)
            onClick = onClick@{
                Analytics.DEFAULT.logEvent("settings_redeem_promo_code_click")
                // This uses the same resumed-state guard as the debug prompt, with a label return
                // because the lambda is assigned to a property.
                if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@onClick
                DialogBuilder(this@SettingsActivity)
                    .setTitleRes(R.string.settings_promo_code_dialog_title)
                    .setInput(R.string.action_ok) { value ->
                        presenter.onRedeemPromoCodeValidated(value.trim())
                    }
                    .decorateInput { input ->
                        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        // Text suggestions are turned off and autofill is excluded for the field,
                        // so the code is entered as typed; surrounding spaces are trimmed before
                        // the presenter sees it.
                        input.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                    }
                    .show()
            }
        }

        reportBugSettingsRow = findViewById<ButtonSettingRow>(R.id.row_report_bug).apply {
            setTitle(R.string.settings_report_title)
            setSubtitle(R.string.settings_report_subtitle)
            onClick = {
                Analytics.DEFAULT.logEvent("settings_report_bug_click")
                presenter.onReportBugClick()
            }
        }

        privacySettingsRow = findViewById<ButtonSettingRow>(R.id.row_privacy).apply {
            setTitle(R.string.settings_privacy_title)
            setSubtitle(R.string.settings_privacy_subtitle)
            onClick = {
                Analytics.DEFAULT.logEvent("settings_privacy_click")
                presenter.onPrivacyClick()
            }
        }

        resetSettingsRow = findViewById<ButtonSettingRow>(R.id.row_reset).apply {
            setTitle(R.string.settings_reset_title)
            setSubtitle(R.string.settings_reset_subtitle)
            onClick = {
                Analytics.DEFAULT.logEvent("settings_reset_click")
                presenter.onResetSettings()
            }
        }

        forceSyncSettingsRow = findViewById<ButtonSettingRow>(R.id.row_sync).apply {
            setTitle(R.string.settings_sync_title)
            setSubtitle(R.string.settings_sync_subtitle)
            onClick = {
                Analytics.DEFAULT.logEvent("settings_force_sync_click")
                presenter.onForceSyncClick()
            }
        }

        // Registered once per activity instance, until onDestroy. Each matching broadcast, from any
        // process because of RECEIVER_EXPORTED, asks the presenter to refresh premium state.
        registerReceiver(
            premiumReceiver,
            IntentFilter("com.bridano.lorvirio.ACTION_PREMIUM_VERSION_CHANGED"),
            RECEIVER_EXPORTED
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        // This undoes the registerReceiver call in onCreate; each instance registers once and
        // unregisters once.
        unregisterReceiver(premiumReceiver)
        presenter.stop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        // This row is assigned before accept and start below, because showVersion writes
        // to it and the presenter may call back as soon as it starts.
        versionSettingsRow = findViewById<ButtonSettingRow>(R.id.row_version).apply {
            onClick = {
                Analytics.DEFAULT.logEvent("settings_version_click")
                presenter.onUpgradeClick()
            }
        }

        // accept and start run on every resume, so the presenter pushes fresh values each time the
        // screen returns to the foreground.
        presenter.accept(this)
        presenter.start()
    }

    override fun showInvalidPromoCode(value: String) {
        promoCodeDialog?.cancel()
        // The rejected code is logged as an event argument, and then the purchase screen opens
        // with the promo-code title and message.
        Analytics.DEFAULT.logEvent("settings_redeem_promo_code_invalid", Bundle().putStringArg("value", value))
        PurchaseActivity.createIntent(origin = "settings", messageInfo = PurchaseActivity.MessageInfo(title = R.string.purchase_promo_code_title, message = R.string.purchase_promo_code_subtitle)).let(::startActivity)
    }

    override fun showPromoCodeResult(result: ValidatePromoCodeResult) {
        promoCodeDialog?.cancel()
        // Every result other than VALID shares one error title.
        val title = when (result) {
            ValidatePromoCodeResult.VALID -> R.string.settings_promo_code_ok_title
            else -> R.string.settings_promo_code_error_title
        }
        // This when has no else branch, so as an expression it compiles only while its four cases
        // cover every result value; a new value needs its own case here.
        val message = when (result) {
            ValidatePromoCodeResult.VALID -> R.string.settings_promo_code_ok_subtitle
            ValidatePromoCodeResult.ALREADY_USED -> R.string.settings_promo_code_invalid_used
            ValidatePromoCodeResult.EXPIRED -> R.string.settings_promo_code_invalid_expired
            ValidatePromoCodeResult.INVALID -> R.string.settings_promo_code_invalid_unknown
        }

        // This is a plain information dialog with a single OK button and no callback.
        DialogBuilder(this)
            .setTitleRes(title)
            .setMessageRes(message)
            .setButton1(R.string.action_ok)
            .show()
    }

    override fun setPlaybackLoopChecked(value: Boolean) {
        playbackInfiniteLoopSettingsRow.setSwitchValue(value)
    }

    override fun refreshTextColor() {
        textColorSettingsRow.refreshColor()
    }

    /**
     * These show and hide methods toggle the visibility of one row each, as the presenter decides.
     */
    override fun hideSubscribe() {
        subscribeSettingsRow.isVisible = false
    }

    /**
     * The presenter's AccessRights are passed into the debug screen's intent.
     */
    override fun openDebugMenu(accessRights: AccessRights) {
        DebugActivity.LAUNCHER.createIntent(accessRights).let(::startActivity)
    }

    override fun showUpgradePrompt() {
        PurchaseActivity.createIntent("settings").let(::startActivity)
    }

    override fun showSubscribe() {
        subscribeSettingsRow.isVisible = true
    }

    override fun showGetPromoCode() {
        getPromoCodeSettingsRow.isVisible = true
    }

    override fun showRedeemPromoCode() {
        redeemPromoCodeSettingsRow.isVisible = true
    }

    /**
     * The bug report mail is built from the address and subject string resources; sendMail is
     * reached through the Mailer.MailSender receiver scope.
     */
    override fun sendBugReport() {
        with(Mailer.MailSender) {
            sendMail(
                descriptor = MailDescriptor.Builder()
                    .setToResource(R.string.settings_support_to)
                    .setSubjectResource(R.string.settings_support_subject)
                    .build()
            )
        }
    }

    /**
     * runCatching swallows any failure to start the browser intent, for example when no app can
     * handle it.
     */
    override fun openPrivacy() {
        runCatching {
            val uri = Uri.parse("https://api.service.example/Storage/privacy/privacy.html")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    override fun showTtsRow() {
        ttsSettingsRow.isVisible = true
    }

    override fun hideTtsRow() {
        ttsSettingsRow.isVisible = false
    }

    /**
     * A premium version gets its own title and a green check icon, and a free version gets its own
     * title; the subtitle is the same fixed version text either way.
     */
    override fun showVersion(isPremium: Boolean) {
        versionSettingsRow.apply {
            if (isPremium) {
                setTitle(R.string.settings_version_premium)
                setIcon(R.drawable.ic_rounded_check_24, R.color.green)
            } else {
                setTitle(R.string.settings_version_free)
            }
            setSubtitle("9.0 (140)")
        }
    }

    /**
     * This is the inverse of the slider mapping in onCreate: 0.15 * 100 * 4 = 60. toInt truncates,
     * so 0.1234 gives 49.
     */
    override fun setVolumeValue(value: Float) {
        bgMusicVolumeSettingsRow.setProgress((value * 100 * 4.0F).toInt())
    }

    override fun setFontSizeValue(value: Int) {
        fontSizeSettingsRow.setProgress(value)
    }

    override fun refreshBgMusicLabel() {
        bgMusicSettingsRow.refreshLabel()
    }

    /**
     * The survey container stays hidden until the presenter calls this. The explanation becomes
     * the subtitle, and a click opens the survey address from resources in a viewer app.
     */
    override fun showSurvey(explanation: String) {
        surveyContainer.isVisible = true
        surveySettingsRow.setTitle(R.string.settings_survey_title)
        surveySettingsRow.setSubtitle(subtitle = explanation)
        surveySettingsRow.onClick = {
            Analytics.DEFAULT.logEvent("settings_survey_click")
            val surveyUrl = getString(R.string.settings_survey_url)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(surveyUrl))
            startActivity(intent)
        }
    }

    /**
     * The spinner cannot be dismissed by the user; only a later promo-code result callback closes
     * it.
     */
    override fun showPromoCodeLoading() {
        promoCodeDialog = DialogBuilder(this)
            .setMessageRes(R.string.settings_promo_code_verifying)
            .setLoaderVisible(true)
            .setCancelable(false)
            .show()
    }

    override fun hideRedeemPromoCode() {
        redeemPromoCodeSettingsRow.isVisible = false
    }

    override fun hideGetPromoCode() {
        getPromoCodeSettingsRow.isVisible = false
    }

    /**
     * The trimmed code is put into a Google Play redeem address and opened with ACTION_VIEW;
     * runCatching hides a failure to start it.
     */
    override fun redeemOnPlayStore(value: String) {
        runCatching {
            val codeUrl = "https://play.google.com/redeem?code=${value}"
            val codeUri = Uri.parse(codeUrl)
            val codeIntent = Intent(Intent.ACTION_VIEW, codeUri)
            startActivity(codeIntent)
        }
    }

    /**
     * Like the promo-code spinner, this one stays up until showSyncSuccess or showSyncFailure
     * cancels it.
     */
    override fun showSyncProgress() {
        loadingDialog = DialogBuilder(this)
            .setMessageRes(R.string.settings_sync_progress)
            .setLoaderVisible(true)
            .setCancelable(false)
            .show()
    }

    override fun showSyncSuccess() {
        loadingDialog?.cancel()
        DialogBuilder(this)
            .setTitleRes(R.string.dialog_success)
            .setMessageRes(R.string.settings_sync_ok)
            .setButton1(R.string.action_ok)
            .show()
    }

    /**
     * The failure dialog reuses the promo-code error title resource with the sync error message.
     */
    override fun showSyncFailure() {
        loadingDialog?.cancel()
        DialogBuilder(this)
            .setTitleRes(R.string.settings_promo_code_error_title)
            .setMessageRes(R.string.settings_sync_error)
            .setButton1(R.string.action_ok)
            .show()
    }

    /**
     * This is an inner class so that it can reach the activity's presenter. It ignores the
     * intent's contents and asks for a premium refresh on every broadcast.
     */
    private inner class PremiumChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.onPremiumRefresh()
        }
    }

    /**
     * The Context used for the intent is resolved from Koin, so callers can build the intent
     * without passing a Context.
     */
    companion object Launcher : KoinComponent {
        fun createIntent(): Intent {
            return Intent(get<Context>(), SettingsActivity::class.java)
        }
    }
}
