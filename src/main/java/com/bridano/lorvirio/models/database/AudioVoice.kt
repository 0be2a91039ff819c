/*
 * Persisted record linking an audio URL to a book localization id, with voice raw value.
 */
package com.bridano.lorvirio.models.database

import com.bridano.lorvirio.models.enums.Voice

import java.util.Date

open class AudioVoice : IdentifiableModel {

    override var id = ""
    var bookLocalizationId = ""
    var audioUrl = ""
    var voice = Voice.CHANEL.rawValue

    var checksum = ""

    var timestamp: Date? = null
}
