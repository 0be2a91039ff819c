package app.home

import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow

interface HomeView {

    fun showNoBooks()

    fun clearBooks()

    fun showEmptyState()
    fun hideLoading()

    fun showLoading()

    fun showBookDetails(bookRow: BookRow)

    fun showRetry()
    fun hideRetry()

    fun showContent()
    fun hideContent()

    fun showError(error: String)

    fun hideError()

    fun showCategories(books: List<BookCategoryData>)

    /**
     * Takes an Int, while showError takes ready text.
     */
    fun showMessage(message: Int)


    fun hideMessage()

    /**
     * Takes only an id, while showBook and showBookDetails take the whole row.
     */
    fun openBookScreen(bookId: String)

    fun showBook(bookRow: BookRow)

    fun showProgress()

    fun hideProgress()

    fun refreshView()


}
