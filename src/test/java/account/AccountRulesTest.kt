/*
 * Checks a set of small account rules under Robolectric: discount labels worked out from
 * subscription offers, address validation, access-right raw values and debug passwords,
 * permission-denial tracking, conditional activity callbacks, and the magician-count reset when a
 * screen starts. The application, a private preferences file and a PreferencesRepository over it
 * are created as fields, and the permission and lifecycle tests both read and write them. Each
 * test builds its own collaborators and replaces the rest with small object expressions, so the
 * outcomes depend only on what the test feeds in.
 */
package account

import access.AccessRights
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.activity.ConditionalActivityCallbacks
import app.lifecycle.ActivityCallbacks
import app.mapper.Mapper
import app.spreader.Spreader
import app.subscription.InMemorySubscriptionRepository
import com.bridano.lorvirio.models.SubscriptionPeriod
import com.bridano.lorvirio.providers.SubscriptionDiscountProvider
import com.bridano.lorvirio.system.lifecycle.ResettingMagicianCountLifecycleObserver
import com.bridano.lorvirio.system.purchase.Offers
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import permissions.DefaultPermissionDecider
import predicates.DebugPasswordPredicate
import settings2.PreferencesRepository
import usecase.SuspendUseCase
import validator.SimpleValidator

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountRulesTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("account-test", Context.MODE_PRIVATE)
    private val settings = PreferencesRepository(prefs)

    /**
     * Builds an offer priced in micros, so 5_000_000 is 5.00 EUR. The token embeds the price, so
     * offers with different prices never share a token.
     */
    private fun offer(micros: Long) = Offers.Offer(true, "x", micros, "EUR", "token$micros")

    @Test
    fun discountsCompareEachPlanWithTheMonthlyPriceOverItsMonths() {
        val repository = InMemorySubscriptionRepository()
        val semester = SubscriptionDiscountProvider(repository, SubscriptionPeriod.SEMESTER)
        val yearly = SubscriptionDiscountProvider(repository, SubscriptionPeriod.YEARLY)
        assertEquals("", semester.get())
        repository.offers = Offers(offer(5_000_000), offer(24_000_000), offer(60_000_000))
        assertEquals("-20%", semester.get())
        assertEquals("", yearly.get())
        repository.offers = Offers(offer(5_000_000), offer(24_000_000), offer(30_000_000))
        assertEquals("-50%", yearly.get())
        repository.offers = Offers(null, offer(24_000_000), offer(30_000_000))
        assertEquals("", yearly.get())
    }

    @Test
    fun promoValidatorAcceptsOnlyWellFormedAddresses() {
        val validator = SimpleValidator()
        assertTrue(validator.isValid("parent@example.org"))
        assertFalse(validator.isValid("parent@example"))
        assertFalse(validator.isValid("parent example.org"))
        assertFalse(validator.isValid(""))
    }

    @Test
    fun debugRightsTravelAsRawValuesAndPasswordsComeOnlyFromRemoteConfig() {
        // Every right must survive a round trip through its raw value. Raw values that match no
        // right, such as 0 and 7 here, fall back to NONE instead of failing.
        AccessRights.entries.forEach { assertEquals(it, AccessRights.fromRawValue(it.toRawValue())) }
        assertEquals(AccessRights.NONE, AccessRights.fromRawValue(0))
        assertEquals(AccessRights.NONE, AccessRights.fromRawValue(7))
        val values = mutableMapOf<String, String?>()
        // The expected password is looked up through the mapper under the key "admin", so the test
        // controls it through the values map.
        val predicate = DebugPasswordPredicate(object : Mapper<String, String?> { override fun map(arg: String) = values[arg] }, "admin")
        // While the map holds no password, even an empty guess is rejected, so a missing setting
        // never unlocks debug rights.
        assertFalse(predicate.apply(""))
        values["admin"] = "secret"
        assertFalse(predicate.apply("guess"))
        assertTrue(predicate.apply("secret"))
    }

    @Test
    fun permissionIsPermanentlyDeniedOnlyAfterARefusalWithoutRationale() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val decider = DefaultPermissionDecider(app, prefs)
        val permission = Manifest.permission.POST_NOTIFICATIONS
        // Robolectric grants no permissions by default, so the check starts out false.
        assertFalse(decider.isGranted(permission))
        assertFalse(decider.isPermanentlyDenied(activity, permission))
        // After a recorded refusal on this activity, which has no rationale set, the permission
        // counts as permanently denied.
        decider.markAsDenied(activity, permission)
        assertTrue(decider.isPermanentlyDenied(activity, permission))
        // Granting the permission overrides the recorded refusal, so it is no longer reported as
        // permanently denied.
        shadowOf(app).grantPermissions(permission)
        assertTrue(decider.isGranted(permission))
        assertFalse(decider.isPermanentlyDenied(activity, permission))
    }

    @Test
    fun conditionalCallbacksForwardOnlyWhenTheyShouldRun() {
        var created = 0
        val inner = object : ActivityCallbacks() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { created++ }
        }
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // With shouldBeExecuted false, the wrapper swallows the event and the inner counter stays
        // at 0. With true, it is forwarded exactly once.
        ConditionalActivityCallbacks.of(inner, shouldBeExecuted = false).onActivityCreated(activity, null)
        assertEquals(0, created)
        ConditionalActivityCallbacks.of(inner, shouldBeExecuted = true).onActivityCreated(activity, null)
        assertEquals(1, created)
    }

    @Test
    fun magicianCountIsResetForPremiumUsersWhenTheSpreaderAllows() {
        var resets = 0
        val reset = object : SuspendUseCase<Nothing?, Any?> {
            override suspend fun invoke(arg: Nothing?): Any? { resets++; return 0 }
        }
        var allowed = true
        // executeSync runs the block only while allowed is true, which lets the test veto the
        // reset. executeAsync does nothing, so only the synchronous path can reset the count.
        val spreader = object : Spreader {
            override suspend fun executeAsync(block: suspend () -> Boolean) {}
            override fun executeSync(block: () -> Boolean) { if (allowed) block() }
        }
        val owner = Robolectric.buildActivity(androidx.activity.ComponentActivity::class.java).get()
        // Dispatchers.Unconfined runs the observer's coroutine work inside onStart, so the
        // assertions right after each call already see its effect.
        val observer = ResettingMagicianCountLifecycleObserver(settings, reset, Dispatchers.Unconfined, spreader)
        settings.magicianCount = 5
        // The user is not premium yet, so starting leaves the count at 5.
        observer.onStart(owner)
        assertEquals(5, settings.magicianCount)
        settings.isPremium = true
        // Premium, but the spreader refuses, so the count still stays at 5.
        allowed = false
        observer.onStart(owner)
        assertEquals(5, settings.magicianCount)
        allowed = true
        // Premium and allowed: the stored count drops to 0. The reset use case ran exactly once,
        // which shows the two earlier starts never called it.
        observer.onStart(owner)
        assertEquals(0, settings.magicianCount)
        assertEquals(1, resets)
    }
}
