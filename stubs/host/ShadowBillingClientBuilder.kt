/*
 * Part of the Play Store stand-in (see PlayStoreBillingClient.kt): the Play Billing library's BillingClient.Builder
 * builds the stand-in's client, which serves the listener the app sets, instead of one bound to the Play Store.
 * Given to every run of the app under Robolectric through src/test/resources/robolectric.properties.
 */
package stubs.host

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(BillingClient.Builder::class)
class ShadowBillingClientBuilder {
    @RealObject
    private lateinit var builder: BillingClient.Builder
    private var listener: PurchasesUpdatedListener? = null

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder {
        this.listener = listener
        return builder
    }

    @Implementation
    fun build(): BillingClient = PlayStoreBillingClient(listener)
}
