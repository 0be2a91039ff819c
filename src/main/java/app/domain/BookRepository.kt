package app.domain

import com.bridano.lorvirio.models.database.AudioVoice
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Page
import com.bridano.lorvirio.models.enums.BookType

/**
 * Books stored on the device, with their localizations, pages and voices. A null type reads every
 * book.
 */
interface BookRepository {
    fun getBooksByType(type: BookType?): List<Book>
    fun getAudioVoice(bookLocalizationId: String): AudioVoice?
    fun getLocalizations(bookId: String): List<BookLocalization>
    fun getPages(bookLocalizationId: String): List<Page>
    fun getLocalizationCount(): Int
}
