/*
 * Presenter contract: accepts a view as a sink, takes a book id, and receives start/stop calls.
 */
package magician.presenter

import app.ui.base.Sink

interface MagicianPresenter : Sink<MagicianView> {

    fun setBookId(bookId: String)

    fun start()

    fun stop()
}
