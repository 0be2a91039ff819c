package app.purchase

import app.ui.base.Sink
import com.android.billingclient.api.ProductDetails

/**
 * The PurchaseView it drives comes through Sink.accept.
 */
interface PurchasePresenting : Sink<PurchaseView> {
    fun showOffers(offers: List<ProductDetails.SubscriptionOfferDetails>)
    fun onPurchaseCompleted()
    fun start()
    fun stop()
    fun logError(error: String)
}
