package com.bridano.lorvirio.providers

import app.subscription.SubscriptionRepository
import com.bridano.lorvirio.models.SubscriptionPeriod
import kotlin.math.roundToInt

/**
 * The saving of a semester or yearly plan against paying the monthly plan for as many months,
 * as "-NN%"; empty when either price is unknown or there is no saving.
 */
class SubscriptionDiscountProvider(
    private val subscriptionRepository: SubscriptionRepository,
    private val period: SubscriptionPeriod
) : Provider<String> {

    override fun get(): String {
        val offers = subscriptionRepository.offers ?: return ""
        val (offer, months) = when (period) {
            SubscriptionPeriod.SEMESTER -> offers.semesterOffer to 6
            SubscriptionPeriod.YEARLY -> offers.yearlyOffer to 12
            else -> return ""
        }
        val monthly = offers.monthlyOffer?.priceAmount ?: return ""
        val price = offer?.priceAmount ?: return ""
        val percent = ((1 - price / (monthly * months)) * 100).roundToInt()
        return if (percent > 0) "-$percent%" else ""
    }
}
