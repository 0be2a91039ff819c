/*
 * Lists what the home presenter can ask its screen to do: show or clear books and categories,
 * toggle the premium icon and the garland, open other screens, and show progress, errors, dialogs
 * and messages.
 */
package app.home

import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow

interface HomeView {

    fun showPremiumIcon()

    fun clearBooks()

    fun showEmptyState()
    fun showSurpriseButton()

    fun hidePremiumIcon()

    fun addOrUpdateBook(bookRow: BookRow)

    fun openMagicianScreen()
    fun hideChristmasGarland()

    fun showAppReview()
    fun openOnboarding()

    fun showError(error: String)

    fun showProgress()

    fun showCategories(books: List<BookCategoryData>)

    /**
     * The message arrives as an Int, unlike showError, which takes text.
     */
    fun showPurchaseMessage(message: Int)


    fun showNewBooksIndicator()

    /**
     * Takes only an id, while onBookDeleted and addOrUpdateBook take the whole row.
     */
    fun openBookScreen(bookId: String)

    fun onBookDeleted(bookRow: BookRow)

    fun showChristmasGarland()

    fun showMissingThemesDialog()

    fun openSurpriseScreen()


}
