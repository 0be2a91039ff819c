/*
 * Declares the subscription store interface: purchases, offer queries, ownership checks and
 * disconnection all report back through one Listener type.
 */
package app.purchase2

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.ProductDetails

/** The subscription store: offers, purchases and the check of what the user owns. */
interface PurchaseClient {
    fun startPurchase(activity: Activity, productId: String, offerToken: String, listener: Listener)
    fun getSubscriptionOffers(context: Context, productId: String, listener: Listener)
    fun checkPremiumVersion(activity: Activity, listener: Listener)
    fun disconnect()

    /**
     * Every callback has an empty default body, so an implementer overrides only the events it
     * wants.
     */
    interface Listener {
        fun onPremiumActivated() {}
        fun onConnected() {}
        fun onError(error: String) {}
        fun onComplete() {}
        fun onOffersFound(offers: List<ProductDetails.SubscriptionOfferDetails>) {}
        fun onNoPurchase() {}
    }
}
