/*
 * Declares the store operations the purchase screen calls, each reporting back through a Callback.
 */
package billing

import android.app.Activity
import com.android.billingclient.api.ProductDetails

/** The purchase screen's view of the store; DefaultPurchaseClient implements it. */
interface BillingManager {
    fun queryProduct(activity: Activity, productId: String, callback: Callback)
    fun purchase(activity: Activity, productId: String, variantId: String, callback: Callback)
    fun restorePurchases(activity: Activity, callback: Callback)
    fun release()

    /**
     * Unlike app.purchase2's Listener, these methods have no default bodies, so a concrete
     * implementer must define all six.
     */
    interface Callback {
        fun onCancelled()
        fun onRestoreFailed()
        fun onFinished()
        fun onError(errorString: String)
        fun onOffersLoaded(result: List<ProductDetails.SubscriptionOfferDetails>)
        fun onPurchaseCompleted()
    }
}
