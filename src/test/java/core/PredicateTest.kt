/*
 * Checks three rules against a controllable clock and real preferences: Christmas mode by calendar
 * date, paid books behind premium, and prompt timing. A prompt waits for enough launches, reads
 * and days, then for a delay after it is shown, counted separately for each prompt type.
 */
package core

import android.app.Application
import android.content.Context
import app.mapper.Mapper
import app.usage.AppUsageCounter
import christmas.ChristmasModePredicateImpl
import com.bridano.lorvirio.mappers.prompt.PromptConfigMapper.PromptConfig
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.home.models.BookRow
import predicates.CanGoToBookPredicate
import prompt.PromptDeciderImpl
import settings2.PreferencesRepository
import prompt.PromptType

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PredicateTest {
    private val day = TimeUnit.DAYS.toMillis(1)

    /**
     * Returns the UTC instant at noon on the given day of 2024; months are zero-based Calendar
     * constants, and set leaves seconds and milliseconds from the current time.
     */
    private fun at(month: Int, dayOfMonth: Int) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).run {
        set(2024, month, dayOfMonth, 12, 0)
        timeInMillis
    }

    @Test
    fun christmasModeRunsFromDecemberFirstToJanuarySixth() {
        val clock = TestClock(0)
        val christmas = ChristmasModePredicateImpl(clock)
        // One day on each side of each edge: November 30 off, December 1 on, January 6 on, January
        // 7 off.
        val expected = mapOf(at(Calendar.NOVEMBER, 30) to false, at(Calendar.DECEMBER, 1) to true,
            at(Calendar.JANUARY, 6) to true, at(Calendar.JANUARY, 7) to false)
        // Each case moves the shared clock and then asks the same predicate, so the predicate
        // reads the time on each call.
        expected.forEach { (millis, on) -> clock.millis = millis; assertEquals(on, christmas.apply(null)) }
    }

    @Test
    fun aPaidBookNeedsPremium() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("premium", Context.MODE_PRIVATE)
        val settings = PreferencesRepository(prefs)
        val canGo = CanGoToBookPredicate(settings)
        // Only the cost varies; every other field is a fixed placeholder.
        fun row(cost: CostType) = BookRow("id", null, null, null, 0, null, null, cost, BookCategory.fromIndex(0), BookType.fromIndex(0), null)
        assertTrue(canGo.apply(row(CostType.FREE)))
        assertFalse(canGo.apply(row(CostType.PAID)))
        // Once premium is set, a paid book is allowed.
        settings.isPremium = true
        assertTrue(canGo.apply(row(CostType.PAID)))
    }

    @Test
    fun aPromptWaitsForLaunchesDaysAndReadsThenForTheNotAgainDelay() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prompt", Context.MODE_PRIVATE)
        val clock = TestClock(at(Calendar.MARCH, 1))
        val counter = AppUsageCounter(prefs, clock)
        val config = object : Mapper<PromptType, PromptConfig> {
            // The same config serves every prompt type; the trace below needs two launches, one
            // read and a day's wait before the first prompt, and ten days after it is shown.
            override fun map(arg: PromptType) = PromptConfig(2, 1, null, 10, 1)
        }
        val decider = PromptDeciderImpl(prefs, counter, clock, config)

        // A fresh install has no launches or reads, so nothing is prompted.
        assertFalse(decider.shouldPrompt(PromptType.APP_REVIEW))
        counter.trackAppUsage()
        counter.trackAppUsage()
        counter.incrementReadCount()
        // Launches and the read are in place, but no day has passed yet.
        assertFalse(decider.shouldPrompt(PromptType.APP_REVIEW))
        clock.millis += day
        assertTrue(decider.shouldPrompt(PromptType.APP_REVIEW))

        // Records the shown time for APP_REVIEW only.
        decider.markShown(PromptType.APP_REVIEW)
        clock.millis += 9 * day
        assertFalse(decider.shouldPrompt(PromptType.APP_REVIEW))
        // Nine days after showing, the review stays blocked, while the theme promo, never shown,
        // is still due, so the delay is kept per type.
        assertTrue(decider.shouldPrompt(PromptType.MAGICIAN_THEME_PROMO))
        clock.millis += day
        // At exactly ten days the review is due again, so the delay ends on the tenth day, not
        // after it.
        assertTrue(decider.shouldPrompt(PromptType.APP_REVIEW))
    }
}
