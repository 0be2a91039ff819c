/*
 * Stores one setting whose key is the integer raw value of a ParamKey entry.
 */
package com.bridano.lorvirio.models.database

import com.bridano.lorvirio.models.enums.ParamKey
import java.util.Date

open class Param : IdentifiableModel {
        override var id: String = ""
        var key: Int = ParamKey.UNKNOWN.rawValue
        var value: String = ""
        var timestamp: Date? = null
}
