package app.home

import app.ui.base.Sink
import com.bridano.lorvirio.scenes.home.models.BookRow

interface HomePresenter : Sink<HomeView> {

    fun onViewDetached()

    fun loadMoreBooks()

    /**
     * Takes only an id, while onBookSelected takes the whole row.
     */
    fun openBook(bookId: String?)

    fun onBookSelected(book: BookRow)

    fun refreshCategories()

    fun onLoadStarted()

    fun loadCategories()

    fun removeBook(book: BookRow)

    fun start()

    fun stop()

    fun onRetry()

    fun handleError(exception: Throwable)

}
