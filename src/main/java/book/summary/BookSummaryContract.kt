/*
 * Presenter operations the summary sheet calls; accept from Sink attaches the view.
 */
package book.summary

import app.ui.base.Sink

interface BookSummaryContract : Sink<BookSummaryView> {
    fun start()
    fun stop()

    fun setBookId(bookId: String)

    fun onAuthorClick()

    fun onTutorialFinished()
}
