/*
 * Operations the settings presenter calls to update the screen. They set values into controls,
 * show or hide the premium, promo code, TTS and survey rows, and report the results of promo code
 * validation and sync. Paired show and hide methods let the presenter set each row's visibility
 * explicitly.
 */
package settings

import access.AccessRights
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult

interface SettingsView {

    fun refreshBgMusicLabel()

    fun refreshTextColor()

    fun setFontSizeValue(size: Int)

    fun setVolumeValue(volume: Float)

    fun setPlaybackLoopChecked(value: Boolean)

    fun openDebugMenu(rights: AccessRights)

    fun sendBugReport()

    fun hideTtsRow()
    fun showTtsRow()

    fun hideRedeemPromoCode()

    fun showVersion(isPremium: Boolean)

    fun showGetPromoCode()

    fun showSubscribe()

    fun showInvalidPromoCode(code: String)

    fun showPromoCodeResult(result: ValidatePromoCodeResult)

    fun redeemOnPlayStore(code: String)

    fun showPromoCodeLoading()

    fun hideGetPromoCode()

    fun hideSubscribe()

    fun showUpgradePrompt()

    fun openPrivacy()

    fun showSyncProgress()

    fun showSurvey(explanation: String)

    fun showSyncSuccess()

    fun showSyncFailure()

    fun showRedeemPromoCode()
}
