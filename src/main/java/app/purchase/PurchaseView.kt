package app.purchase

import app.purchase.offer.PurchaseOffer

/**
 * One callback per billing period; showNoOffers is used when no offer is enabled.
 */
interface PurchaseView {
    fun showNoOffers()
    fun onSemesterPurchase(purchaseOffer: PurchaseOffer)
    fun onMonthlyPurchase(purchaseOffer: PurchaseOffer)
    fun onYearlyPurchase(purchaseOffer: PurchaseOffer)
}
