/*
 * Lists what a settings screen forwards to its presenter: the lifecycle calls start and stop plus
 * user events, with the view itself supplied through the inherited Sink.
 */
package settings

import app.ui.base.Sink

interface SettingsPresenterContract : Sink<SettingsView> {
    fun start()
    fun stop()
    fun onPlaybackLoopToggle(isOn: Boolean)
    fun onResetSettings()
    fun onVolumeChange(volume: Float)
    fun onFontSizeChange(size: Int)
    fun onPremiumRefresh()
    fun onRedeemPromoCodeValidated(input: String)
    fun onPrivacyClick()
    fun onDebugPassword(input: String)
    fun onReportBugClick()
    fun onUpgradeClick()
    fun onForceSyncClick()
}
