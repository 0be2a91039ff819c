/*
 * Builds the three-plan Offers result from a list of subscription offers. For each base plan it
 * picks one offer and converts it through the injected per-offer mapper. When no offer matches a
 * plan, that slot gets a disabled Offer. Each plan is looked up on its own, so a missing plan
 * disables only its own slot.
 */
package app.mapper

import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.bridano.lorvirio.system.purchase.Offers
import com.bridano.lorvirio.system.purchase.Offers.Offer

class OffersMapper(
    private val mapper: Mapper<SubscriptionOfferDetails, Offer>
) : Mapper<List<SubscriptionOfferDetails>, Offers> {

    /**
     * Each planId is compared exactly against SubscriptionOfferDetails.basePlanId, and offers
     * under any other base plan id are ignored.
     */
    private enum class BasePlanId(val planId: String) {
        ONE_MONTH("lorvirio-monthly"),
        SIX_MONTHS("lorvirio-6months"),
        ONE_YEAR("lorvirio-1year")
    }

    override fun map(arg: List<SubscriptionOfferDetails>): Offers {
        return Offers(
            monthlyOffer = arg.findPlan(BasePlanId.ONE_MONTH).toOffer(),
            semesterOffer = arg.findPlan(BasePlanId.SIX_MONTHS).toOffer(),
            yearlyOffer = arg.findPlan(BasePlanId.ONE_YEAR).toOffer(),
        )
    }

    // Prefers the trial offer of the base plan, falling back to its regular offer
    private fun Iterable<SubscriptionOfferDetails>.findPlan(basePlanId: BasePlanId): SubscriptionOfferDetails? {
        return firstOrNull {
            it.basePlanId == basePlanId.planId && it.offerTags.contains("trial")
        } ?: firstOrNull {
            it.basePlanId == basePlanId.planId && it.offerTags.contains("regular")
        }
    }

    private fun SubscriptionOfferDetails?.toOffer(): Offer {
        return if (this != null) mapper.map(this) else Offer(isEnabled = false)
    }
}
