/*
 * Persisted hero profile that stores gender, type and character as raw enum values and carries a
 * deleted flag exposed through DeletableModel.
 */
package com.bridano.lorvirio.models.database

import app.magician.Gender
import app.magician.HeroType

import com.bridano.lorvirio.models.enums.HeroCharacter

import java.util.Date

open class Hero: IdentifiableModel, DeletableModel {

    override var id =""
    var gender = Gender.NO_MATTER.value
    var type = HeroType.MAGICIAN_CUSTOM_HERO_TYPE_UNKNOWN.value
    var name = ""
    var character = HeroCharacter.RANDOM.rawValue
    var timestamp: Date? = null

    /**
     * Private backing flag, read and written only through isDeleted() and setDeleted().
     */
    private var isDeleted: Boolean = false

    override fun isDeleted(): Boolean = isDeleted

    override fun setDeleted(deleted: Boolean) {
        isDeleted = deleted
    }
}
