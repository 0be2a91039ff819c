/*
 * Stand-in for the Play Store's billing service, which the host here (Robolectric) does not have: the real Play
 * Billing library's BillingClient, as ShadowBillingClientBuilder hands it to the app. It connects at once, sells the
 * products of data/products.json (their subscription offers and prices), answers the purchases query with what the
 * user owns, and answers every purchase sheet unpaid: the user leaves it without paying (USER_CANCELED). Only a
 * test may answer the sheet with a purchase, through `checkout`.
 */
package stubs.host

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ExternalOfferAvailabilityListener
import com.android.billingclient.api.ExternalOfferInformationDialogListener
import com.android.billingclient.api.ExternalOfferReportingDetailsListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class PlayStoreBillingClient(private val purchasesUpdated: PurchasesUpdatedListener?) : BillingClient() {
    private var connected = false
    private val main = Handler(Looper.getMainLooper())

    override fun startConnection(listener: BillingClientStateListener) {
        connected = true
        listener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    override fun isReady() = connected

    override fun getConnectionState() = if (connected) ConnectionState.CONNECTED else ConnectionState.CLOSED

    override fun endConnection() {
        connected = false
    }

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // The library's params hand out what they hold only under these names (billing 7.1.1): products, then id and type.
        val asked = (params.zza() as List<*>).map { it as QueryProductDetailsParams.Product }.map { it.zza() to it.zzb() }
        val found = products().filter { (it.productId to it.productType) in asked }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), found)
    }

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        // The params' product type (billing 7.1.1).
        val ofType = products().filter { it.productType == params.zza() }.map { it.productId }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned.filter { it.products.all(ofType::contains) })
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val chosen = params.zzh().map { it as BillingFlowParams.ProductDetailsParams }.single()
        // The sheet's answer comes later, on the main thread, as the Play Store's does.
        main.post {
            when (val purchase = checkout(chosen.zza(), chosen.zzb().orEmpty())) {
                null -> purchasesUpdated?.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
                else -> {
                    owned += purchase
                    purchasesUpdated?.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(purchase))
                }
            }
        }
        return result(BillingResponseCode.OK)
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = owned.firstOrNull { it.purchaseToken == params.purchaseToken }
            ?: return listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED))
        owned[owned.indexOf(purchase)] = Purchase(JSONObject(purchase.originalJson).put("acknowledged", true).toString(), purchase.signature.orEmpty())
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK))
    }

    // The app calls none of these.
    override fun isFeatureSupported(feature: String): BillingResult = throw UnsupportedOperationException()
    override fun showAlternativeBillingOnlyInformationDialog(activity: Activity, listener: AlternativeBillingOnlyInformationDialogListener): BillingResult = throw UnsupportedOperationException()
    override fun showExternalOfferInformationDialog(activity: Activity, listener: ExternalOfferInformationDialogListener): BillingResult = throw UnsupportedOperationException()
    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener): BillingResult = throw UnsupportedOperationException()
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = throw UnsupportedOperationException()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(listener: AlternativeBillingOnlyReportingDetailsListener) = throw UnsupportedOperationException()
    override fun createExternalOfferReportingDetailsAsync(listener: ExternalOfferReportingDetailsListener) = throw UnsupportedOperationException()
    override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) = throw UnsupportedOperationException()
    override fun isAlternativeBillingOnlyAvailableAsync(listener: AlternativeBillingOnlyAvailabilityListener) = throw UnsupportedOperationException()
    override fun isExternalOfferAvailableAsync(listener: ExternalOfferAvailabilityListener) = throw UnsupportedOperationException()
    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) = throw UnsupportedOperationException()
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) = throw UnsupportedOperationException()
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = throw UnsupportedOperationException()
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = throw UnsupportedOperationException()

    companion object {
        /** What the user owns on this device's Play account. */
        val owned = CopyOnWriteArrayList<Purchase>()

        /** The purchase sheet's answer for a product's offer: the user leaves it without paying. */
        var checkout: (product: ProductDetails, offerToken: String) -> Purchase? = { _, _ -> null }

        private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

        /** The products for sale, read from data/products.json; ProductDetails is built from the JSON, as the library does. */
        private fun products(): List<ProductDetails> {
            val json = JSONArray(File(System.getProperty("stub.host.data", "stubs/host/data"), "products.json").readText())
            val fromJson = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            return (0 until json.length()).map { fromJson.newInstance(json.getJSONObject(it).toString()) }
        }
    }
}
