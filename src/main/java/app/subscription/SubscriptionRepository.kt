package app.subscription

import com.bridano.lorvirio.system.purchase.Offers

/** The store's subscription offers, and the token of the offer the user chose to buy. */
interface SubscriptionRepository {
    val offers: Offers?
    fun setOffers(offers: Offers)
    val offerToken: String?
    fun setOfferToken(token: String)
}

/** Offers last as long as the process: they are fetched again from the store on each start. */
class InMemorySubscriptionRepository : SubscriptionRepository {
    @Volatile override var offers: Offers? = null
        private set
    @Volatile override var offerToken: String? = null
        private set

    override fun setOffers(offers: Offers) {
        this.offers = offers
    }

    override fun setOfferToken(token: String) {
        offerToken = token
    }
}
