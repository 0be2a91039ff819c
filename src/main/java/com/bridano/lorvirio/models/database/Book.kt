/*
 * Persisted book record that stores its cost, targeted age, state, category, trend and type enums
 * as raw values. By default these are free, unknown age and category, normal state and trend, and
 * story type. Its localized versions are held directly in a RealmList.
 */
package com.bridano.lorvirio.models.database

import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookState
import com.bridano.lorvirio.models.enums.BookTrend
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.TargetedAge

import io.realm.RealmList

import java.util.Date

/**
 *   A book can have multiple versions
 */
open class Book : IdentifiableModel {

    override var id: String = ""
    var author: String = ""
    var authorUrl: String = ""
    var coverUrl = ""
    var selfRecordUrl: String = ""
    var cost = CostType.FREE.rawValue
    var targetedAge = TargetedAge.UNKNOWN.rawValue
    var state = BookState.NORMAL.rawValue
    var category = BookCategory.UNKNOWN.rawValue
    var trend = BookTrend.NORMAL.rawValue
    var usedCustomHero: Boolean = false
    var heroMagicianThemeId: String? = null
    var objectMagicianThemeId: String? = null
    var locationMagicianThemeId: String? = null
    var contributorId: String? = null
    var type: Int = BookType.STORY.rawValue
    /**
     * Holds the BookLocalization objects themselves, while each BookLocalization also keeps a
     * plain bookId string pointing back to its book.
     */
    var bookLocalizations = RealmList<BookLocalization>()
    var timestamp: Date? = null
}
