/*
 * Drives the settings screen. The view is handed in through accept, and start pushes the stored
 * settings, survey state, premium rows and TTS row into it. User actions either write to
 * SettingsRepository or call back into the view. Async work (the survey lookup, promo code
 * validation and forced sync) runs in coroutines on the injected dispatcher under the current job,
 * so stop cancels them and start makes a fresh job. accept must be called before start or any
 * handler, because every view call reads the lateinit view.
 */
package settings

import access.AccessRights
import android.content.res.Resources
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult
import com.bridano.lorvirio.usecases.GetBooksFromServer
import com.bridano.lorvirio.usecases.GetSurveyVisibility.SurveyState
import com.bridano.lorvirio.usecases.ValidatePromoCode
import config.RemoteConfig
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import notifier.ChangeNotifier
import predicate.Predicate
import config.PreferenceDefaults
import settings2.SettingsRepository
import usecase.SuspendUseCase
import usecase.UseCase

class SettingsPresenter(private val resources: Resources,
                        private val remoteConfig: RemoteConfig,
                        private val changeNotifier: ChangeNotifier,
                        private val settingsRepository: SettingsRepository,
                        private val isDebugPasswordForClientPredicate: Predicate<String>,
                        private val isDebugPasswordForAdminPredicate: Predicate<String>,
                        private val isCustomPromoCodePredicate: Predicate<String>,
                        private val isPlayStorePromoCodePredicate: Predicate<String>,
                        private val getSurveyEntryVisibility: SuspendUseCase<Nothing?, SurveyState>,
                        private val getBooksFromServer: UseCase<GetBooksFromServer.GetBooksFromServerData?, Boolean>,
                        private val validatePromoCode: UseCase<ValidatePromoCode.ValidatePromoCodeData, ValidatePromoCodeResult>,
                        private val dispatcher: CoroutineDispatcher) : SettingsPresenterContract {

    /**
     * Parent of every launched coroutine. Once stop cancels it, new coroutines launched under it
     * are cancelled immediately, which is why start replaces it.
     */
    private var job: Job = Job()
    /**
     * Set only by accept; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var view: SettingsView

    override fun accept(value: SettingsView) {
        view = value
    }

    /**
     * Copies the stored volume, font size and loop flag into the view and asks it to refresh the
     * music label and text color. onResetSettings reuses this to show the restored values.
     */
    private fun applySettings() {
        this.view.setVolumeValue(this.settingsRepository.backgroundMusicVolume)
        this.view.setFontSizeValue(this.settingsRepository.fontSize)
        this.view.refreshBgMusicLabel()
        this.view.refreshTextColor()

        // The playback loop switch mirrors the infinite-loop playback setting, the same value
        // onPlaybackLoopToggle writes.
        this.view.setPlaybackLoopChecked(this.settingsRepository.isPlaybackInfiniteLoop)
    }

    private fun refreshSurvey() {
        // Tied to the current job so stop cancels it. The survey row is shown only for the Visible
        // state; other states show nothing.
        CoroutineScope(this.dispatcher + this.job).launch {
            val message = when (val state = UseCase.execute(this@SettingsPresenter.getSurveyEntryVisibility)) {
                is SurveyState.Visible -> this@SettingsPresenter.resources.getString(R.string.setting_survey_available, state.displayDate)
                else -> null
            }

            if (message != null) {
                this@SettingsPresenter.view.showSurvey(message)
            }
        }
    }

    private fun updateTtsView() {
        // The TTS row is shown only while the remote flag is false; turning the flag on hides it.
        when (this.remoteConfig.getBoolean("feature_google_cloud_tts_activated")) {
            true -> this.view.hideTtsRow()
            false -> this.view.showTtsRow()
        }
    }

    override fun onPlaybackLoopToggle(isOn: Boolean) {
        this.settingsRepository.isPlaybackInfiniteLoop = isOn
    }

    // Restores the default settings and shows them again.
    override fun onResetSettings() {
        // Only these five settings are reset; premium status and any other repository values stay
        // as they are.
        this.settingsRepository.backgroundMusic = PreferenceDefaults.backgroundMusic()
        // These defaults are hard-coded (font size 22, volume 0.0625, which is 1/16), while the
        // music and text color defaults come from PreferenceDefaults.
        this.settingsRepository.fontSize = 22
        this.settingsRepository.backgroundMusicVolume = 0.0625f
        this.settingsRepository.storyTextColor = PreferenceDefaults.storyTextColor()
        this.settingsRepository.isPlaybackInfiniteLoop = false

        this.applySettings()
    }

    override fun onVolumeChange(volume: Float) {
        this.settingsRepository.backgroundMusicVolume = volume
    }

    override fun onFontSizeChange(size: Int) {
        this.settingsRepository.fontSize = size
    }

    override fun start() {
        // A new Job is needed because stop cancelled the previous one. Without it, every coroutine
        // launched after a stop/start cycle would be cancelled at once.
        this.job = Job()
        this.applySettings()
        this.refreshSurvey()
        this.onPremiumRefresh()
        this.updateTtsView()
    }

    override fun onPremiumRefresh() {
        val isPremium = this.settingsRepository.isPremium
        // The subscribe and promo-code rows follow premium status: hidden for premium, shown otherwise.
        when (isPremium) {
            true -> {
                // showVersion receives the premium flag itself, so the view decides how the
                // version row reflects it.
                this.view.showVersion(true)
                this.view.hideSubscribe()
                this.view.hideGetPromoCode()
                this.view.hideRedeemPromoCode()
            }
            false -> {
                this.view.showVersion(false)
                this.view.showSubscribe()
                this.view.showGetPromoCode()
                this.view.showRedeemPromoCode()
            }
        }
    }

    override fun onDebugPassword(input: String) {
        // The client predicate is checked first, so input that matches both opens the menu with
        // CLIENT rights. Input that matches neither does nothing.
        when {
            isDebugPasswordForClientPredicate.apply(input) -> this.view.openDebugMenu(AccessRights.CLIENT)
            isDebugPasswordForAdminPredicate.apply(input) -> this.view.openDebugMenu(AccessRights.ADMIN)
        }
    }

    override fun onReportBugClick() {
        this.view.sendBugReport()
    }

    override fun onRedeemPromoCodeValidated(input: String) {
        // Play Store codes take priority and go straight to the store. Only custom codes go through the
        // validation use case, with loading shown first. Everything else is reported invalid.
        when {
            this.isPlayStorePromoCodePredicate.apply(input) -> this.view.redeemOnPlayStore(input)
            this.isCustomPromoCodePredicate.apply(input) -> {
                this.view.showPromoCodeLoading()
                CoroutineScope(this.dispatcher + this.job).launch {
                    val result = this@SettingsPresenter.validatePromoCode.run(ValidatePromoCode.ValidatePromoCodeData(input, false))
                    this@SettingsPresenter.view.showPromoCodeResult(result)
                }
            }
            else -> this.view.showInvalidPromoCode(input)
        }
    }

    override fun onUpgradeClick() {
        // Only non-premium users see the prompt; for premium users the click does nothing.
        if (!this.settingsRepository.isPremium) {
            this.view.showUpgradePrompt()
        }
    }

    override fun onPrivacyClick() {
        this.view.openPrivacy()
    }

    override fun onForceSyncClick() {
        this.view.showSyncProgress()
        CoroutineScope(this.dispatcher + this.job).launch {
            // A true result first tells changeNotifier that Book data changed and then shows
            // success. A false result skips the notification and shows failure.
            val result = this@SettingsPresenter.getBooksFromServer.run(GetBooksFromServer.GetBooksFromServerData(true))
            when (result) {
                true -> {
                    this@SettingsPresenter.changeNotifier.notifyChanged(Book::class)
                    this@SettingsPresenter.view.showSyncSuccess()
                }
                false -> this@SettingsPresenter.view.showSyncFailure()
            }
        }
    }

    override fun stop() {
        // Cancels every coroutine launched under the current job. Until start creates a new job,
        // coroutines launched by handlers such as onForceSyncClick are cancelled at once.
        this.job.cancel()
    }
}
