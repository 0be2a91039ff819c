package app.purchase

import app.purchase.offer.PurchaseOffer

/**
 * One callback per billing period; onNoOffers is used when no offer is enabled.
 */
interface PurchaseView {
    fun onNoOffers()
    fun showSemesterOffer(purchaseOffer: PurchaseOffer)
    fun showMonthlyOffer(purchaseOffer: PurchaseOffer)
    fun showYearlyOffer(purchaseOffer: PurchaseOffer)
}
