/*
 * Declares the presenter operations for a book list, such as searching, refreshing, removing books
 * and starting or stopping, on top of Sink<BookListCallback>.
 */
package app.books

import app.ui.base.Sink
import com.bridano.lorvirio.scenes.home.models.BookRow

interface BookListPresenter : Sink<BookListCallback> {
    fun search(search: String?)
    fun onError(throwable: Throwable)
    fun onBookSelected(book: BookRow)
    fun refresh()
    fun removeBook(book: BookRow)
    fun start()
    fun stop()
    fun loadBook(bookId: String?)

}
