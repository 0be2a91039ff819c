/*
 * Refreshes purchase state and subscription offers each time an activity resumes. If the settings
 * hold a last promo code, that code is revalidated on a coroutine; otherwise the billing client
 * checks the premium version. Each of the two branches goes through its own Spreader. Separately
 * from both, the offers for the premium product are requested, and BillingListener maps any offers
 * found into the subscription repository and logs billing errors.
 */
package com.bridano.lorvirio.system.lifecycle

import android.app.Activity
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import app.di.TaskScheduleModule
import app.lifecycle.ActivityLifecycleAdapter
import app.mapper.Mapper
import app.purchase2.PurchaseClient
import app.spreader.Spreader
import app.subscription.SubscriptionRepository
import settings2.SettingsRepository
import usecase.UseCase
import com.android.billingclient.api.ProductDetails
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult
import com.bridano.lorvirio.system.purchase.Offers
import com.bridano.lorvirio.usecases.ValidatePromoCode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger

class FetchPurchasesLifecycleObserver(
    private val context: Context,
    private val purchaseClient: PurchaseClient,
    private val errorLogger: Logger,
    private val subscriptionRepository: SubscriptionRepository,
    private val settingsRepository: SettingsRepository,
    private val subscriptionOfferDetailsToOffersMapper: Mapper<List<ProductDetails.SubscriptionOfferDetails>, Offers>,
    private val validatePromoCode: UseCase<ValidatePromoCode.ValidatePromoCodeData, ValidatePromoCodeResult>,
    private val dispatcher: CoroutineDispatcher,
    private val purchaseSpreader: Spreader = TaskScheduleModule.fetchPurchaseSpreaderTask(),
    private val promoCodeSpreader: Spreader = TaskScheduleModule.validatePromoCodeTask(),
) : ActivityLifecycleAdapter(), DefaultLifecycleObserver {

    /**
     * Holds the latest promo-code validation, so a later resume can cancel one that is still
     * running before it starts another.
     */
    private var pendingJob: Job? = null

    override fun onActivityResumed(activity: Activity) {
        settingsRepository.lastPromoCode.also { code: String? ->
            when (code) {
                null -> Spreader.execute(purchaseSpreader) { purchaseClient.checkPremiumVersion(activity, BillingListener()) }
                else -> Spreader.execute(promoCodeSpreader) {
                    pendingJob?.cancel()
                    // A fresh scope is made for each launch and is not tied to the activity, so
                    // only the cancel above stops an earlier job.
                    pendingJob = CoroutineScope(dispatcher).launch {
                        validatePromoCode.execute(ValidatePromoCode.ValidatePromoCodeData(code, true))
                    }
                }
            }
        }
        // Runs on every resume, outside both spreaders.
        purchaseClient.getSubscriptionOffers(context, "com.bridano.lorvirio.premium", BillingListener())
    }

    /**
     * Inner, so it can reach the logger, mapper and repository; each billing call gets a new
     * instance.
     */
    private inner class BillingListener : PurchaseClient.Listener {

        override fun onError(error: String) =
            errorLogger.logThrowable(CheckingPurchaseException(error))

        override fun onOffersFound(offers: List<ProductDetails.SubscriptionOfferDetails>) {
            subscriptionRepository.offers =
                subscriptionOfferDetailsToOffersMapper.map(offers)
        }
    }

    private class CheckingPurchaseException(message: String) : Exception(message)
}
