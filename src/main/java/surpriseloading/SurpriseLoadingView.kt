/*
 * Receives the magician data once the surprise presenter has loaded it.
 */
package surpriseloading

import com.bridano.lorvirio.scenes.magician.models.MagicianData

interface SurpriseLoadingView {
    fun onDataLoaded(data: MagicianData)
}
