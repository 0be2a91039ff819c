/*
 * Presenter contract for the promo-code screen, which receives its view through Sink.
 */
package app.promo

import app.ui.base.Sink

interface PromoPresenter : Sink<PromoView> {
    fun validate(email: String)
    fun start()
    fun stop()
}
