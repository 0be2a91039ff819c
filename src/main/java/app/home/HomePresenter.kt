/*
 * Declares the home screen's presenter as a Sink of HomeView, receiving lifecycle calls (start,
 * stop, onResume), user actions, data events and errors through handleError.
 */
package app.home

import app.ui.base.Sink
import com.bridano.lorvirio.scenes.home.models.BookRow

interface HomePresenter : Sink<HomeView> {

    fun onPremiumChanged()

    fun onMagicianClicked()

    fun loadBook(bookId: String?)

    fun onBookSelected(book: BookRow)

    fun onSurpriseClicked()

    fun onNewBooksAvailable()

    fun onResume()

    fun removeBook(book: BookRow)

    fun start()

    fun stop()

    fun onRetry()

    fun handleError(exception: Throwable)

}
