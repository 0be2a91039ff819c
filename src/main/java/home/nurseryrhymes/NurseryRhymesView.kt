/*
 * Display operations the presenter calls on the nursery-rhyme list screen, from loading state to
 * navigation and purchase prompts.
 */
package home.nurseryrhymes

import com.bridano.lorvirio.scenes.home.models.BookCategoryData

interface NurseryRhymesView {
    fun showError(error: String)
    fun showProgress()
    fun displayNoBooksPlaceholder()
    fun displayBooks(books: List<BookCategoryData>)
    fun showPurchaseMessage(message: Int)
    fun showNewBooksIndicator()
    fun openBook(bookId: String)
}
