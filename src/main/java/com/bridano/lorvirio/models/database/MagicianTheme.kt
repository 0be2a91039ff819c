/*
 * Holds a magician theme setting whose type, cost, gender and season are kept as integer raw
 * values of their enums, so code reading them must map each back through the matching enum.
 */
package com.bridano.lorvirio.models.database

import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.MagicianSeason
import com.bridano.lorvirio.models.enums.MagicianType
import app.magician.Gender
import java.util.Date

open class MagicianTheme : IdentifiableModel {
        override var id: String = ""
        var type: Int = MagicianType.UNKNOWN.rawValue
        var cost: Int = CostType.FREE.rawValue
        var gender: Int = Gender.NO_MATTER.value
        var gift: Boolean = false
        var giftDate: Date? = null
        var season: Int = MagicianSeason.ALL_TIME.rawValue
        var timestamp: Date? = null
}
