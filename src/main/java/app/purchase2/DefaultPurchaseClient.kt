/*
 * Connects to Google Play Billing, loads subscription offers, runs the purchase flow and checks
 * existing subscriptions, storing the outcome in settingsRepository.isPremium. Each public entry
 * point first calls connectBillingClient, which reuses a ready client or builds and connects a new
 * one, then runs the rest of the work once setup answers OK. Store work runs in a coroutine kept
 * in buyJob, so starting a new query, purchase or check cancels the previous one. Every
 * BillingResult passes through treatResponseCode, which decides whether premium is granted, kept
 * or dropped. The BillingManager methods reuse the same paths by wrapping their callback in
 * CallbackListener.
 */
package app.purchase2

import android.app.Activity
import android.content.Context
import app.extensions.applyIf
import app.mapper.Mapper
import settings2.SettingsRepository
import app.subscription.SubscriptionRepository
import billing.BillingManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger as ErrorLogger
import logging2.Logger

/**
 * A [PurchaseClient] backed by the Google Play Billing library.
 */
class DefaultPurchaseClient(
    private val settingsRepository: SettingsRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val errorLogger: ErrorLogger,
    private val logger: Logger,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    private val dispatcher: CoroutineDispatcher,
) : PurchaseClient, BillingManager {

    /**
     * Shared by buy, getSubscriptionOffers and checkPremiumVersion; each cancels it before
     * launching, so only the most recently started store operation keeps running.
     */
    private var buyJob: Job? = null
    /**
     * Null until the first connection and set back to null when the service disconnects; every
     * store call uses a safe call on it, so nothing happens while it is null.
     */
    private var billingClient: BillingClient? = null

    /**
     * Bound to the listener of the connect call that built the client; when a ready client is
     * reused, purchase updates still go to that earlier listener.
     */
    private inner class PurchaseUpdateListener(private val listener: PurchaseClient.Listener) : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
            logger.log("onPurchasesUpdated with billingResult.responseCode = ${result.responseCode}")
            treatResponseCode(
                responseCode = result,
                listener = listener,
            ) {
                // Only the first purchase is handled; an OK result with a null or empty list
                // changes nothing.
                purchases?.firstOrNull()?.let {
                    logger.log("onPurchasesUpdated with purchase.purchaseState = ${it.purchaseState}")
                    handlePurchase(it, listener)
                }
            }
        }
    }

    /**
     * Called with a non-null result from treatResponseCode; for example debugMessage "x" with code
     * 6 gives "Erreur lors de l'achat : x (6)".
     */
    private fun describeError(billingResult: BillingResult?): String {
        return if (billingResult == null) {
            "Erreur inconnue"
        } else {
            val baseMessage = "Erreur lors de l'achat : ${billingResult.debugMessage}"
            "$baseMessage (${billingResult.responseCode})"
        }
    }

    private fun handlePurchase(purchase: Purchase, listener: PurchaseClient.Listener) {
        logger.log("handlePurchase with purchase.purchaseState = ${purchase.purchaseState}")
        // Premium is switched on and the listener notified before acknowledgement, so the user
        // gets access even while acknowledgement is still in progress; any other state, such as
        // pending, goes to the deactivation branch.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            settingsRepository.isPremium = true
            listener.onPremiumActivated()
            logger.log("🟢 Activating premium version: PURCHASED.")

            // Acknowledgement runs only once per purchase; already acknowledged purchases skip the
            // network call.
            if (!purchase.isAcknowledged) {
                logger.log("acknowledging purchase.")
                acknowledgePurchase(purchase.purchaseToken, listener)
            }
        } else {
            deactivatePremiumIfNotOwned()
            logger.log("🔴 Deactivating premium version: ${purchase.purchaseState}")
            errorLogger.log("On désactive la version premium car purchase.purchaseState = ${purchase.purchaseState}.\npurchase=${Gson().toJson(purchase)}")
        }
    }

    /**
     * Premium is cleared only when no promo code is stored, so premium granted through a promo
     * code survives a missing or failed subscription.
     */
    private fun deactivatePremiumIfNotOwned() {
        val appliedPromoCode = settingsRepository.lastPromoCode
        if (appliedPromoCode == null) {
            settingsRepository.isPremium = false
        }
    }

    private fun acknowledgePurchase(purchaseToken: String, listener: PurchaseClient.Listener) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        // removePremium is false, so a failed acknowledgement reports the error but does not take
        // back the premium already granted in handlePurchase.
        billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            logger.log("AcknowledgePurchase with billingResult.responseCode = ${billingResult.responseCode}")
            treatResponseCode(
                responseCode = billingResult,
                listener = listener,
                removePremium = false,
            ) {
                settingsRepository.isPremium = true
                logger.log("🟢 Activating premium version: ACKNOWLEDGE.")
            }
        }
    }

    /**
     * Runs onConnect immediately for a ready client; otherwise builds a new client, starts the
     * connection and runs onConnect only if setup returns OK, with other codes reported through
     * treatResponseCode.
     */
    private fun connectBillingClient(context: Context, listener: PurchaseClient.Listener, onConnect: () -> Unit) {
        logger.log("Connecting to Play Store...")
        try {
            val client = billingClient
            if (client == null || !client.isReady) {
                billingClient = BillingClient.newBuilder(context)
                    .setListener(PurchaseUpdateListener(listener))
                    .enablePendingPurchases()
                    .build()

                billingClient?.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(result: BillingResult) {
                        treatResponseCode(
                            responseCode = result,
                            listener = listener,
                        ) {
                            logger.log("Connected to Play Store.")
                            listener.onConnected()
                            onConnect()
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        logger.log("Disconnected from Play Store.")
                        // Clearing the field makes the next connect call build a fresh client
                        // instead of using the dropped one.
                        billingClient = null
                    }
                })
            } else {
                logger.log("Already connected to Play Store.")
                listener.onConnected()
                onConnect()
            }
        } catch (throwable: Exception) {
            logger.log("Error while connecting to Play Store: ${throwableToStringMapper.map(throwable)}")
            listener.onError(throwable.toString())
            errorLogger.logThrowable(throwable)
        }
    }

    /**
     * Fetches the product, checks that the requested offer token belongs to it, then opens the
     * Play purchase sheet.
     */
    private fun buy(activity: Activity, productId: String, offerToken: String, listener: PurchaseClient.Listener) {
        buyJob?.cancel()
        buyJob = CoroutineScope(dispatcher).launch {
            val productDetails = getProductDetails(productId, listener)

            // Step 2: Find the offer matching the selected offer token
            val offer = productDetails?.subscriptionOfferDetails?.firstOrNull { it.offerToken == offerToken }
            // A missing product and a token matching none of the product's offers both end here
            // with the same error and no flow launched.
            if (productDetails == null || offer == null) {
                logger.log("No offer found for productId $productId and offerToken $offerToken.")
                listener.onError("Aucune offre trouvée pour ce token.")
                return@launch
            }

            // Stored only after the token has been matched to a real offer, and before the flow
            // starts.
            subscriptionRepository.offerToken = offerToken

            // Step 3: Create billing flow parameters
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(true)
                .build()

            // Step 4: Launch billing flow
            val result = billingClient?.launchBillingFlow(activity, billingFlowParams)
            logger.log("launchBillingFlow result: ${result?.responseCode}")
            // With OK there is nothing else to do here: the finished purchase arrives through
            // PurchaseUpdateListener. A null result, when no client exists, produces no callback
            // at all.
            result?.let {
                treatResponseCode(
                    responseCode = it,
                    listener = listener,
                )
            }
        }
    }

    /**
     * OK runs okCallback; USER_CANCELED and other codes drop premium only when removePremium is
     * true. Example: USER_CANCELED with removePremium true and no promo code calls onComplete and
     * sets isPremium to false.
     */
    private fun treatResponseCode(responseCode: BillingResult, listener: PurchaseClient.Listener, removePremium: Boolean = true, okCallback: () -> Unit = { }) {
        logger.log("TreatResponseCode with responseCode = ${responseCode.responseCode}")
        when (responseCode.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                okCallback()
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                listener.onComplete()
                Unit.applyIf(removePremium) {
                    logger.log("🔴 Deactivating premium version: USER_CANCELED")
                    deactivatePremiumIfNotOwned()
                }
            }
            // Treated as success whatever removePremium says, since the store reports the
            // subscription is already held.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                listener.onComplete()
                settingsRepository.isPremium = true
                logger.log("🟢 Activating premium version: ITEM_ALREADY_OWNED")
            }
            else -> {
                listener.onError(describeError(responseCode))
                Unit.applyIf(removePremium) {
                    deactivatePremiumIfNotOwned()
                    logger.log("🔴 Deactivating premium version with responseCode: ${responseCode.responseCode}")
                    errorLogger.log("On désactive la version premium car responseCode = ${responseCode.responseCode}.")
                }
            }
        }
    }

    override fun startPurchase(activity: Activity, productId: String, offerToken: String, listener: PurchaseClient.Listener) {
        logger.log("Starting purchase for productId $productId and offerToken $offerToken")
        // The purchase starts only after a successful connection, so buy can rely on a client
        // being present.
        connectBillingClient(activity, listener) {
            buy(activity, productId, offerToken, listener)
        }
    }

    override fun getSubscriptionOffers(context: Context, productId: String, listener: PurchaseClient.Listener) {
        connectBillingClient(context, listener) {
            // Cancels any purchase or check coroutine still running, not only an earlier offer
            // query.
            buyJob?.cancel()
            buyJob = CoroutineScope(dispatcher).launch {
                val productDetails = getProductDetails(productId, listener)
                val offers = productDetails?.subscriptionOfferDetails
                // getProductDetails already rejects null or empty offer lists and has reported its
                // own error, so this branch only logs.
                if (productDetails == null || offers == null) {
                    logger.log("No offer found.")
                } else {
                    listener.onOffersFound(offers)
                    logger.log("Offers found: " + offers.map { it.basePlanId })
                }
            }
        }
    }

    /**
     * Returns the product only when the client is ready, the product id is in the answer and it
     * has at least one offer; each failure calls onError and returns null.
     */
    private suspend fun getProductDetails(productId: String, listener: PurchaseClient.Listener): ProductDetails? {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("subs")
                        .build()
                )
            )

        // A client that exists but is not ready is treated like no client, skipping the query.
        val productDetailsResult = billingClient?.takeIf { it.isReady }
            ?.let { it.queryProductDetails(queryProductDetailsParams.build()) }
        if (productDetailsResult == null) {
            logger.log("billingClient is not ready.")
            listener.onError("Le billingClient n'est pas prêt.")
            return null
        }

        // The answer is searched by id rather than taken as is, so an unrelated or empty list
        // counts as not found.
        val product = productDetailsResult.productDetailsList?.find { it.productId == productId }
        if (product == null) {
            logger.log("No product found for productId $productId. List of productDetailsList: ${Gson().toJson(productDetailsResult.productDetailsList)}")
            listener.onError("Aucun produit trouvé correspondant au productId $productId\n\n${Gson().toJson(productDetailsResult.productDetailsList)}")
            return null
        }

        val offers = product.subscriptionOfferDetails
        if (offers.isNullOrEmpty()) {
            logger.log("No offer found for productId $productId. List of subscriptionOfferDetails: ${Gson().toJson(product.subscriptionOfferDetails)}")
            listener.onError("Aucune offre trouvée correspondant au productId $productId\n\n${Gson().toJson(product.subscriptionOfferDetails)})")
            return null
        }

        return product
    }

    override fun checkPremiumVersion(activity: Activity, listener: PurchaseClient.Listener) {
        logger.log("Checking premium version...")
        // Restoring works like a fresh check: the current subscriptions are queried and
        // handlePurchase decides premium from the first one.
        connectBillingClient(activity, listener) {
            buyJob?.cancel()
            buyJob = CoroutineScope(dispatcher).launch {
                val queryPurchasesParamsBuilder = QueryPurchasesParams.newBuilder()
                    .setProductType("subs")

                val result = billingClient?.let {
                    it.queryPurchasesAsync(queryPurchasesParamsBuilder.build())
                }
                val purchases = result?.purchasesList

                // Only the first subscription purchase is examined.
                val purchase = purchases?.firstOrNull()
                logger.log("found ${purchases?.size} purchases.")
                // When no client exists the result is null and neither the listener nor the
                // premium flag is touched.
                result?.billingResult?.let { billingResult ->
                    treatResponseCode(
                        responseCode = billingResult,
                        listener = listener,
                    ) {
                        // A successful query with no purchases drops premium, unless a promo code
                        // is stored, and reports onNoPurchase.
                        if (purchase == null) {
                            deactivatePremiumIfNotOwned()
                            logger.log("🔴 Deactivating premium version: purchase = null")
                            errorLogger.log("On désactive la version premium car purchase = null.\nresult = ${Gson().toJson(result)}")

                            listener.onNoPurchase()
                        } else {
                            handlePurchase(purchase, listener)
                        }
                    }
                }
            }
        }
    }

    /**
     * The field is not cleared here; the next connect call rebuilds the client because the isReady
     * check fails after endConnection.
     */
    override fun disconnect() {
        logger.log("Disconnecting from Play Store...")
        billingClient?.endConnection()
    }

    override fun queryProduct(activity: Activity, productId: String, callback: BillingManager.Callback) =
        getSubscriptionOffers(activity, productId, CallbackListener(callback))

    /**
     * The variant id is used as the offer token for the purchase flow.
     */
    override fun purchase(activity: Activity, productId: String, variantId: String, callback: BillingManager.Callback) =
        startPurchase(activity, productId, variantId, CallbackListener(callback))

    override fun restorePurchases(activity: Activity, callback: BillingManager.Callback) =
        checkPremiumVersion(activity, CallbackListener(callback))

    override fun release() = disconnect()

    /** Hands the store's answers on to the purchase screen. */
    private class CallbackListener(private val callback: BillingManager.Callback) : PurchaseClient.Listener {
        // onComplete, reached on cancel and on already owned, maps to onFinished; onNoPurchase
        // maps to onRestoreFailed.
        override fun onPremiumActivated() = callback.onPurchaseCompleted()
        override fun onError(error: String) = callback.onError(error)
        override fun onComplete() = callback.onFinished()
        override fun onOffersFound(offers: List<ProductDetails.SubscriptionOfferDetails>) = callback.onOffersLoaded(offers)
        override fun onNoPurchase() = callback.onRestoreFailed()
    }
}
