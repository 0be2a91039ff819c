package com.bridano.lorvirio.models.database

import com.bridano.lorvirio.models.enums.BookVisibility
import com.bridano.lorvirio.models.enums.Language

import io.realm.RealmList

import java.util.Date

/**
 *   Represents a particular version of a book.
 */
open class BookLocalization : IdentifiableModel {

    override var id: String = ""
    /**
     * Both lists start empty and are never null, so a new localization can be iterated before
     * content is added.
     */
    var pages: RealmList<Page> = RealmList()
    var audioVoices: RealmList<AudioVoice> = RealmList()

    /**
     * Unlike quizId, this id is non-null, so its absence cannot be expressed as null.
     */
    var previousBookLocalizationId: String = ""
    var progression: Long = 0
    var musicIncluded = false
    var bookId = ""
    var readerId = ""
    var language = Language.FR.rawValue
    var title = ""
    var summary = ""
    var tags = ""

    // Date at which the book was created
    var creationDate: Date? = null

    var duration: Int = 0
    var visibility = BookVisibility.NONE.rawValue

    // Id of the quiz for this version
    var quizId: String? = null
    var timestamp: Date? = null

}
