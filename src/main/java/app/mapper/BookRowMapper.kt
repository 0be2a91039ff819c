/*
 * Combines a book and one of its localizations into a home-screen row. Text, tags, duration and
 * timestamp come from the localization. Id, cover and the stored cost, category and type indexes
 * come from the book.
 */
package app.mapper

import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.home.models.BookRow

class BookRowMapper(
    private val secondsToDurationMapper: Mapper<Int, String>
) : Mapper<Pair<Book, BookLocalization>, BookRow> {

    override fun map(arg: Pair<Book, BookLocalization>): BookRow {
        val (book, localization) = arg
        // Duration is kept twice: once formatted by the injected seconds mapper for display, and
        // once as raw seconds. A 90-second localization keeps 90 beside its formatted text.
        return BookRow(
            id = book.id,
            title = localization.title,
            summary = localization.summary,
            duration = secondsToDurationMapper.map(localization.duration),
            durationInSeconds = localization.duration,
            tags = localization.tags,
            coverUrl = book.coverUrl,
            cost = CostType.fromIndex(book.cost),
            category = BookCategory.fromIndex(book.category),
            type = BookType.fromIndex(book.type),
            timestamp = localization.timestamp
        )
    }
}
