/*
 * Holds profile details tied to a user by userId, with birthdate kept as plain text.
 */
package com.bridano.lorvirio.models.database

open class Profile : IdentifiableModel {
        override var id: String = ""
        var userId: String = ""
        var avatar: String = ""
        var birthdate: String = ""
        var email: String = ""
}
