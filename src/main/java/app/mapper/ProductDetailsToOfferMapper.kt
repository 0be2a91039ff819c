/*
 * Turns one subscription offer into an Offer from the first pricing phase whose billing period
 * matches a known raw value. It copies that phase's formatted price, micros and currency, the
 * period, and the offer's token. Phases with other periods are skipped, and an offer with no
 * matching phase comes back disabled.
 */
package app.mapper

import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.bridano.lorvirio.models.SubscriptionPeriod
import com.bridano.lorvirio.system.purchase.Offers.Offer

class ProductDetailsToOfferMapper : Mapper<SubscriptionOfferDetails, Offer> {

    override fun map(arg: SubscriptionOfferDetails): Offer {
        // These are the raw period strings a phase must equal exactly to be chosen.
        val billingPeriodsValuesList = BillingPeriod.entries.map { it.rawValue }
        return arg
            .pricingPhases
            .pricingPhaseList
            .firstOrNull { phase -> billingPeriodsValuesList.contains(phase.billingPeriod) }
            ?.let { pricingPhase ->
                Offer(
                    isEnabled = true,
                    price = pricingPhase.formattedPrice,
                    priceAmountMicros = pricingPhase.priceAmountMicros,
                    currencyCode = pricingPhase.priceCurrencyCode,
                    token = arg.offerToken,
                    period = BillingPeriod.fromRawValue(pricingPhase.billingPeriod)?.subscriptionPeriod
                        ?: SubscriptionPeriod.NONE
                )
            }
            ?: Offer(isEnabled = false)
    }

    private enum class BillingPeriod(val rawValue: String) {
        BILLING_PERIOD_1MONTH("P4W"),
        BILLING_PERIOD_6MONTHS("P6M"),
        BILLING_PERIOD_1YEAR("P1Y");

        val subscriptionPeriod: SubscriptionPeriod
            get() = when (this) {
                BILLING_PERIOD_1MONTH -> SubscriptionPeriod.MONTHLY
                BILLING_PERIOD_6MONTHS -> SubscriptionPeriod.SEMESTER
                BILLING_PERIOD_1YEAR -> SubscriptionPeriod.YEARLY
            }

        companion object {

            fun fromRawValue(rawValue: String): BillingPeriod? {
                return entries.firstOrNull { it.rawValue == rawValue }
            }
        }
    }
}
