/*
 * Contract for the debug screen's presenter: bind a view, set access rights, call start and stop,
 * and handle each row's action.
 */
package debug

import app.ui.base.Sink
import access.AccessRights

interface DebugPresenter : Sink<DebugView> {
    fun setRights(rights: AccessRights)
    fun start()
    fun stop()


    fun shareFirebaseToken()
    fun toggleMagicianMode()
    fun exportDump()
    fun toggleApiServer()
    fun forceSync()
    fun toggleBetaMode()
    fun setForceChristmasMode(isOn : Boolean)
    fun fetchFirebaseStatus()
    fun shareDeviceId()
}
