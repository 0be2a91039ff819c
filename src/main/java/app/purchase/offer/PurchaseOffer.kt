package app.purchase.offer

import com.bridano.lorvirio.models.SubscriptionPeriod

/** One plan as the purchase screen shows it; type is the analytics event of its button. */
data class PurchaseOffer(
    private val subscriptionPeriod: SubscriptionPeriod,
    private val price: String,
    private val token: String,
    private val discountText: String?,
    private val type: String
) {
    fun period() = subscriptionPeriod
    fun price() = price
    /** The badge text of the plan button: its discount, or null when there is none. */
    fun discountText() = discountText?.takeIf { it.isNotEmpty() }
    fun type() = type
    fun offerToken() = token
}
