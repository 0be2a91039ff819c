/*
 * Describes one page of a book localization: its position, image address, text and image keywords.
 */
package com.bridano.lorvirio.models.database

import java.util.Date

open class Page : IdentifiableModel {
        override var id: String = ""
        var bookLocalizationId: String = ""
        var pageIndex: Int = 0
        var imageUrl: String = ""
        var contentText: String = ""
        var imageKeywords: String = ""
        var timestamp: Date? = null
}
