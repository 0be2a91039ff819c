/*
 * A user account record that pairs the id with firebaseId, email and a timestamp.
 */
package com.bridano.lorvirio.models.database

import java.util.Date

open class User : IdentifiableModel {
        override var id: String = ""
        var firebaseId: String = ""
        var email: String = ""
        var timestamp: Date? = null
}
