/*
 * Shows subscription offers on a PurchaseView and logs a purchase event when a purchase completes.
 * The view must be set through accept before start or showOffers, because bindOffers calls it and
 * an unset lateinit throws. showOffers maps billing details into Offers, stores them in the
 * repository and binds them, while start binds whatever the repository already holds. A Job
 * recreated on each start scopes the logging coroutine so that stop can cancel it.
 */
package app.purchase

import usecase.SuspendUseCase
import app.mapper.Mapper
import app.purchase.offer.PurchaseOffer
import app.subscription.SubscriptionRepository
import com.android.billingclient.api.ProductDetails
import com.bridano.lorvirio.models.SubscriptionPeriod
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.system.purchase.Offers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger

class PurchasePresenter(
    private val errorLogger: Logger,
    private val subscriptionRepository: SubscriptionRepository,
    private val subscriptionOfferDetailsToOffersMapper: Mapper<List<ProductDetails.SubscriptionOfferDetails>, Offers>,
    private val semesterDiscountProvider: Provider<String>,
    private val yearlyDiscountProvider: Provider<String>,
    private val logFacebookPurchaseEvent: SuspendUseCase<Nothing?, Any?>,
    private val dispatcher: CoroutineDispatcher
) : PurchasePresenting {

    lateinit var view: PurchaseView

    override fun accept(value: PurchaseView) {
        view = value
    }

    /**
     * Set once any offer is enabled and never reset, not even by stop or start; after that,
     * showOffers ignores every further offer list.
     */
    private var offersApplied = false

    // Runs the action only for an enabled offer that has both a price and a token.
    private inline fun Offers.Offer.ifValid(action: (price: String, token: String) -> Unit) {
        val price = price
        val token = token
        if (isEnabled && price != null && token != null) action(price, token)
    }

    private fun bindOffers() {
        // Example: monthly disabled, semester null, and yearly enabled with price "9.99" and token
        // "t" gives only showYearlyOffer, then offersApplied becomes true.
        val offers = subscriptionRepository.offers
        when {
            // onNoOffers runs when offers are absent or none is enabled. An enabled offer that
            // lacks a price or token gets no view call, yet offersApplied still becomes true.
            offers != null && (offers.monthlyOffer?.isEnabled == true ||
                    offers.semesterOffer?.isEnabled == true || offers.yearlyOffer?.isEnabled == true) -> {
                offers.monthlyOffer?.ifValid(::showMonthlyOffer)
                offers.semesterOffer?.ifValid(::showSemesterOffer)
                offers.yearlyOffer?.ifValid(::showYearlyOffer)

                offersApplied = true
            }
            else -> view.onNoOffers()
        }
    }

    private fun showMonthlyOffer(price: String, token: String) {
        view.showMonthlyOffer(
            PurchaseOffer(
                subscriptionPeriod = SubscriptionPeriod.MONTHLY,
                price = price,
                token = token,
                discountText = null,
                type = "purchase_monthly_button_click"
            )
        )
    }

    private fun showSemesterOffer(price: String, token: String) {
        view.showSemesterOffer(
            PurchaseOffer(
                subscriptionPeriod = SubscriptionPeriod.SEMESTER,
                price = price,
                discountText = semesterDiscountProvider.get(),
                token = token,
                type = "purchase_semester_button_click"
            )
        )
    }

    private fun showYearlyOffer(price: String, token: String) {
        view.showYearlyOffer(
            PurchaseOffer(
                subscriptionPeriod = SubscriptionPeriod.YEARLY,
                price = price,
                discountText = yearlyDiscountProvider.get(),
                token = token,
                type = "purchase_yearly_button_click"
            )
        )
    }

    override fun showOffers(offers: List<ProductDetails.SubscriptionOfferDetails>) {
        if (!offersApplied) {
            // The mapped result overwrites the repository's offers even when none is enabled;
            // onNoOffers then runs, and the next call maps again.
            subscriptionRepository.offers = subscriptionOfferDetailsToOffersMapper.map(offers)
            bindOffers()
        }
    }

    override fun onPurchaseCompleted() {
        // The coroutine runs under the current job, so stop cancels logging still in flight; a
        // call made after stop launches into a cancelled job, and its body never runs.
        CoroutineScope(dispatcher + job).launch {
            SuspendUseCase.log(logFacebookPurchaseEvent)
        }
    }

    private var job: Job = Job()

    override fun start() {
        // A cancelled Job cannot be reused, so without this, purchases completed after a stop and
        // a restart would not be logged.
        job = Job()
        bindOffers()
    }

    override fun stop() = job.cancel()

    override fun logError(error: String) {
        errorLogger.logThrowable(Exception(error))
    }
}
