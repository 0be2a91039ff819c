/*
 * Bundles a book with its author data, one localization and the TextView pages that display it.
 */
package app.book.model

import android.widget.TextView
import com.bridano.lorvirio.mappers.models.ContributorData
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization

data class BookData(
        val book: Book,
        val author: ContributorData,
        val bookLocalization: BookLocalization,
        val pages: List<TextView>
)
