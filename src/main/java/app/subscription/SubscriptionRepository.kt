package app.subscription

import com.bridano.lorvirio.system.purchase.Offers

/** The store's current subscription offers and the token of the offer the user chose. */
interface SubscriptionRepository {
    var offers: Offers?
    var offerToken: String?
}

/** Kept for the life of the process; the offers are fetched again on every resume. */
class InMemorySubscriptionRepository : SubscriptionRepository {
    override var offers: Offers? = null
    override var offerToken: String? = null
}
