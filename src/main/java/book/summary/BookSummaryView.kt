/*
 * Callbacks the presenter uses to render a loaded summary and open links.
 */
package book.summary

import com.bridano.lorvirio.scenes.book.models.BookSummaryData

interface BookSummaryView {
    fun showSummary(summaryData: BookSummaryData)
    fun showDownloaded(withTuto: Boolean)
    fun setDuration(duration: String?)

    fun openUrl(url: String)

}
