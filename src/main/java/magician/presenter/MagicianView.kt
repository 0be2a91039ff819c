/*
 * Receives the magician data mapped for a book.
 */
package magician.presenter

import com.bridano.lorvirio.scenes.magician.models.MagicianData

interface MagicianView {

    fun showMagician(data: MagicianData)
}
