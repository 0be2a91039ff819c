/*
 * Runs the paywall on Robolectric through LaunchApp: Home is started, a locked book is tapped, and
 * PurchaseActivity is built from the intent that the tap started. The billing client's checkout
 * hook and its owned list are static and shared between tests. By default checkout returns null,
 * meaning no purchase; the paid test installs a hook that returns one. For that reason @After
 * restores the default and empties owned before tearing the app down. The backend is started once
 * for the class and stopped after its last test.
 */
package screens

import android.app.Activity
import android.content.Intent
import com.android.billingclient.api.Purchase
import com.bridano.lorvirio.scenes.book.BookActivity
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import settings2.SettingsRepository
import stubs.host.PlayStoreBillingClient

/** The paywall (J25) and the purchase re-check (J5), on the Play Store's stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class PaywallTest {
    @After
    fun stop() {
        // Restores the default so that a later test's checkout again yields no purchase.
        PlayStoreBillingClient.checkout = { _, _ -> null }
        PlayStoreBillingClient.owned.clear()
        LaunchApp.tearDown()
    }

    /**
     * A getter rather than a stored value, so it resolves from whichever Koin context is running
     * at the moment it is read.
     */
    private val settings get() = GlobalContext.get().get<SettingsRepository>()

    /** Home's locked book, tapped by a user who saw the onboarding: what it starts. */
    private fun tapLockedBook(): Intent {
        settings.isOnboardingDisplayed = true
        val home = LaunchApp.start(HomeActivity::class.java)
        LaunchApp.tap(home, "The Longest Scarf")
        // Home may start several activities. This drains the started intents in order until the
        // first one not aimed at Home. generateSequence stops at the first null, so if no such
        // intent exists, first throws NoSuchElementException.
        return generateSequence { shadowOf(home).nextStartedActivity }.first { it.component?.className != HomeActivity::class.java.name }
    }

    private fun paywall(): PurchaseActivity {
        val intent = tapLockedBook()
        assertEquals(PurchaseActivity::class.java.name, intent.component?.className)
        // setup takes the activity through create, start and resume; settle lets pending work
        // finish before any views are read.
        return Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get().also { LaunchApp.settle(it.window.decorView) }
    }

    private fun Activity.texts() = LaunchApp.visibleTexts(window.decorView)

    @Test
    fun `a locked book opens the paywall with its message and the store's three plans, discounts computed`() {
        val paywall = paywall()
        // The first two texts of the latest dialog are its title and its message.
        assertEquals(listOf("LorviRio PRO", "Subscribe to read all the stories."), LaunchApp.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).take(2))
        // The plans run from "1 month" through "-50%" inclusive, hence the +1 on subList's
        // exclusive end. The discounts follow from the prices: 19.99 against 6 × 4.99 = 29.94 is
        // about 33% off, and 29.99 against 12 × 4.99 = 59.88 is about 50% off.
        val plans = paywall.texts().let { it.subList(it.indexOf("1 month"), it.indexOf("-50%") + 1) }
        assertEquals(listOf("1 month", "€4.99", "6 months", "€19.99", "-33%", "1 year", "€29.99", "-50%"), plans)
    }

    @Test
    fun `a purchase the store answers unpaid leaves the user free on the paywall, and restoring finds nothing`() {
        val paywall = paywall()
        LaunchApp.tap(paywall, "1 year")
        LaunchApp.tap(paywall, "Subscribe now")
        // With checkout returning null, the paywall stays open and the user stays free.
        assertFalse(paywall.isFinishing)
        assertFalse(settings.isPremium)
        LaunchApp.tap(paywall, "Restore my purchases")
        // Index 1 is the result dialog's message, after its title.
        assertEquals("No active subscription was found to restore.", LaunchApp.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)[1])
        assertFalse(settings.isPremium)
    }

    @Test
    fun `a purchase paid in the store makes the user premium, is acknowledged, stays on the re-check, and opens the locked book`() {
        // This hook turns any checkout into a purchase built from JSON. The purchase carries the
        // chosen product's id, a token made from the offer token, an empty signature and
        // acknowledged set to false, so the app's acknowledgement can be checked afterwards.
        PlayStoreBillingClient.checkout = { product, offerToken ->
            Purchase(JSONObject().put("orderId", "GPA.3391-0001").put("packageName", "com.bridano.lorvirio").put("productId", product.productId)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", "paid:$offerToken")
                .put("acknowledged", false).put("autoRenewing", true).toString(), "")
        }
        val paywall = paywall()
        LaunchApp.tap(paywall, "Subscribe now")
        // RESULT_OK reports the purchase back to the opener. owned must then hold exactly one
        // purchase, now acknowledged.
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).resultCode)
        assertTrue(settings.isPremium)
        assertTrue(PlayStoreBillingClient.owned.single().isAcknowledged)

        // Home's resume asks the store again for what the user owns (J5).
        assertEquals(BookActivity::class.java.name, tapLockedBook().component?.className)
        // The premium flag is still set after Home's re-check.
        assertTrue(settings.isPremium)
    }

    /**
     * The backend runs once for the whole class rather than once per test.
     */
    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() = LaunchApp.startBackend()

        @AfterClass @JvmStatic
        fun stopBackend() = LaunchApp.stopBackend()
    }
}
