/*
 * Contract for the presenter behind the nursery-rhyme list: it takes the view, load lifecycle,
 * taps and sync events.
 */
package home.nurseryrhymes

import app.ui.base.Sink
import com.bridano.lorvirio.scenes.home.models.BookRow

interface NurseryRhymesPresenter : Sink<NurseryRhymesView> {
    var view: NurseryRhymesView
    fun refresh()
    fun onError(exception: Throwable)
    fun onBookClicked(book: BookRow)
    fun onNewBooksAvailable()
    fun start()
    fun stop()
}
