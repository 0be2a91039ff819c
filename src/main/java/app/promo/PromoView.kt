/*
 * Callbacks the promo presenter drives on its screen; showError takes a string resource id.
 */
package app.promo

interface PromoView {

    fun showLoading()

    fun showSuccess()

    fun showAlreadySentError()

    fun showError(message: Int)
}
