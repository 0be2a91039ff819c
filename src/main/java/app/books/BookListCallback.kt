package app.books

import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.home.models.BookRow

/**
 * Receives book list results; showPurchaseMessage takes an Int id, and showErrorMessage takes
 * the text itself.
 */
interface BookListCallback {

    fun showErrorMessage(error: String)

    fun onLoadStarted()

    fun displayNoBooksPlaceholder()

    fun onBooksLoaded(books: List<BookRow>)

    fun addOrUpdateBook(bookRow: BookRow)

    fun showPurchaseMessage(messageId: Int)

    fun onBookDeleted(bookRow: BookRow)

    fun openBookScreen(id: String, type: BookType)

}
