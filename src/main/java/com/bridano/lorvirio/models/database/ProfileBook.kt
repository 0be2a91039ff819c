/*
 * Links a profile to a book, recording a Grade raw value and how many times it was read.
 */
package com.bridano.lorvirio.models.database

import com.bridano.lorvirio.models.enums.Grade
import java.util.Date

open class ProfileBook : IdentifiableModel {
        override var id: String = ""
        var profileId: String = ""
        var bookId: String = ""
        var grade: Int = Grade.UNKNOWN.rawValue
        var readCount: Int = 0
        var timestamp: Date? = null
}
