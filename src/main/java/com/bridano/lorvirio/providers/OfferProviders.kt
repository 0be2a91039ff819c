/*
 * Two providers read the subscription repository's offers. One finds the offer whose token matches
 * the stored offer token. The other works out what a semester or yearly offer saves against paying
 * monthly for the same months. Each returns null or an empty string when a value it needs is
 * missing.
 */
package com.bridano.lorvirio.providers

import app.subscription.SubscriptionRepository
import com.bridano.lorvirio.models.SubscriptionPeriod
import com.bridano.lorvirio.system.purchase.Offers
import kotlin.math.roundToInt
import logging.Logger
import settings2.SettingsRepository

/** The offer the user chose to buy: the one whose token was stored when buying started. */
class MatchingOfferProvider(
    private val settingsRepository: SettingsRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val logger: Logger
) : Provider<Offers.Offer?> {
    override fun get(): Offers.Offer? {
        val token = subscriptionRepository.offerToken ?: return null
        val offers = subscriptionRepository.offers
        // Offers that are missing are dropped before the search. When nothing matches, it logs the
        // premium state and returns null.
        return listOfNotNull(offers?.monthlyOffer, offers?.semesterOffer, offers?.yearlyOffer).find { it.token == token }
            ?: null.also { logger.log("No offer matches the chosen token (premium: ${settingsRepository.isPremium})") }
    }
}

/** What a longer period saves against paying monthly, e.g. "-33%"; empty without both prices. */
class SubscriptionDiscountProvider(
    private val subscriptionRepository: SubscriptionRepository,
    private val period: SubscriptionPeriod
) : Provider<String> {
    override fun get(): String {
        val offers = subscriptionRepository.offers ?: return ""
        // Only SEMESTER and YEARLY have a monthly equivalent. Any other period gives an empty
        // string.
        val (offer, months) = when (period) {
            SubscriptionPeriod.SEMESTER -> offers.semesterOffer to 6
            SubscriptionPeriod.YEARLY -> offers.yearlyOffer to 12
            else -> return ""
        }
        val monthly = offers.monthlyOffer?.priceAmount ?: return ""
        val price = offer?.priceAmount ?: return ""
        // For example, 10.0 monthly and 80.0 yearly give (1 - 80 / 120) × 100 = 33.3, which rounds
        // to 33 and shows as "-33%".
        val saving = ((1 - price / (monthly * months)) * 100).roundToInt()
        // A price at or above the cost of paying monthly for the same months gives zero or less,
        // which shows as an empty string.
        return if (saving > 0) "-$saving%" else ""
    }
}
