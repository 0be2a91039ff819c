/*
 * Checks that the matching offer is found by the token stored in the subscription repository. No
 * token or a token with no offer gives null, and only one of those two null results leaves a log
 * line.
 */
package core

import app.subscription.InMemorySubscriptionRepository
import com.bridano.lorvirio.models.SubscriptionPeriod
import com.bridano.lorvirio.providers.MatchingOfferProvider
import com.bridano.lorvirio.system.purchase.Offers
import logging.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import android.app.Application
import android.content.Context
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import settings2.PreferencesRepository

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfferTest {
    /**
     * Builds an offer where only the price in micros, the token and the period vary; the other
     * fields are fixed.
     */
    private fun offer(micros: Long, token: String, period: SubscriptionPeriod) =
        Offers.Offer(true, "price", micros, "EUR", token, period)

    @Test
    fun theChosenOfferIsFoundByItsToken() {
        val repository = InMemorySubscriptionRepository()
        repository.offers = Offers(offer(4_990_000, "m", SubscriptionPeriod.MONTHLY),
            offer(19_990_000, "s", SubscriptionPeriod.SEMESTER), offer(59_880_000, "y", SubscriptionPeriod.YEARLY))
        val logs = mutableListOf<String>()
        val logger = object : Logger {
            override fun log(message: String) { logs += message }
            override fun logThrowable(t: Throwable) {}
            override fun logDeviceInfo() {}
        }
        // Real SharedPreferences under Robolectric back the settings the provider reads.
        val settings = PreferencesRepository(RuntimeEnvironment.getApplication().getSharedPreferences("offers", Context.MODE_PRIVATE))
        val chosen = MatchingOfferProvider(settings, repository, logger)

        // No token has been set yet, so no offer is chosen.
        assertNull(chosen.get())
        repository.offerToken = "s"
        // Token s matches the semester offer out of the three.
        assertEquals(SubscriptionPeriod.SEMESTER, chosen.get()?.period)
        repository.offerToken = "gone"
        // A token that matches no offer gives null, not the first or any default offer.
        assertNull(chosen.get())
        // Across the two null results only one message was logged.
        assertEquals(1, logs.size)
    }
}
