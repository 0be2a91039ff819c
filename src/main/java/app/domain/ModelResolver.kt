package app.domain

import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Contributor
import com.bridano.lorvirio.models.database.Hero
import com.bridano.lorvirio.models.database.MagicianTheme

/**
 * Looks stored models up by id; a null or unknown id gives null.
 */
interface ModelResolver {
    fun getBook(id: String?): Book?
    fun getMagicianTheme(id: String?): MagicianTheme?
    fun getHero(id: String?): Hero?
    fun getContributor(id: String?): Contributor?
    fun getBookLocalization(id: String?): BookLocalization?
}
