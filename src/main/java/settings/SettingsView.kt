package settings

import access.AccessRights
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult

/**
 * Every method is a one-way command from the presenter, updating or navigating the screen without
 * returning anything.
 */
interface SettingsView {

    fun showSurveyEntry()

    fun hideSurvey()

    fun setFontSizeValue(size: Int)

    fun setVolumeValue(volume: Float)

    fun setNotificationsChecked(value: Boolean)

    fun showAccessRights(rights: AccessRights)

    fun openPrivacy()

    fun showTtsVoices()
    fun openTextToSpeech()

    fun showPremiumSection()

    /**
     * Called with either value on every premium refresh, alongside the matching show or hide
     * calls.
     */
    fun setPremiumVisible(isPremium: Boolean)

    fun hidePremiumOptions()

    fun hidePremiumCheckbox()

    fun showInvalidPromoCode(code: String)

    fun showPromoCodeResult(result: ValidatePromoCodeResult)

    fun showPromoCodeSuccess(code: String)

    fun showPromoCodeLoading()

    fun showPremiumUi()

    fun showDebugOptions()

    fun showUpgradePrompt()

    fun openSurvey()

    fun showSyncProgress()

    fun showMessage(explanation: String)

    fun showSyncSuccess()

    fun showSyncFailure()

    fun hideDebugOptions()
}
