package app.books

import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.home.models.BookRow

/**
 * Receives book list results; showMessage takes an Int id, and showErrorMessage takes the text
 * itself.
 */
interface BookListCallback {

    fun showErrorMessage(error: String)

    fun onLoadStarted()

    fun onLoadFinished()

    fun onBooksLoaded(books: List<BookRow>)

    fun onBookAdded(bookRow: BookRow)

    fun showMessage(messageId: Int)

    fun onBookUpdated(bookRow: BookRow)

    fun onBookTypeSelected(id: String, type: BookType)

}
