/*
 * Drives the app's API, magician and promo services over HTTP against StubBackend, resolving them
 * through Koin as the app does. A fresh backend is started per test instance and stopped after
 * each test, together with Koin. Koin is started before each test with the service module plus the
 * providers it needs. The same PreferencesRepository is registered as SettingsRepository, so a
 * test can change settings and the services read the change. Each test then checks results as the
 * backend returns them: catalogue syncs, story, quiz and audio generation, per-device counts, a
 * shared HTTP cache and promo codes.
 */
package api

import android.app.Application
import app.analytics.Analytics
import app.di.HttpModule
import app.di2.getServiceModule
import app.extensions.throwIfApiError
import app.mapper.ThrowableMessageMapper
import app.subscription.InMemorySubscriptionRepository
import com.bridano.lorvirio.analytics.firebase.FirebaseAnalyticsTracker
import com.bridano.lorvirio.models.enums.BookState
import com.bridano.lorvirio.models.enums.BookVisibility
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.AndroidIdProvider
import com.bridano.lorvirio.providers.ApiBaseUrlProvider
import com.bridano.lorvirio.providers.LanguageProvider
import com.bridano.lorvirio.providers.MatchingOfferProvider
import com.bridano.lorvirio.sync.models.GenerateAudioData
import com.bridano.lorvirio.sync.models.GenerateQuizData
import com.bridano.lorvirio.sync.models.GenerateStoryContinuationData
import com.bridano.lorvirio.sync.models.GenerateStoryData
import com.bridano.lorvirio.sync.models.SendPromoCodeResult
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult
import kotlinx.coroutines.runBlocking
import logging.CompositeLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.simpleframework.xml.core.Persister
import selvibex.QuizData
import service.MagicianService
import settings2.PreferencesRepository
import settings2.SettingsRepository
import stubs.server.StubBackend
import time.DateTimeProvider
import time.DateTimeProviderImpl

/** The three services through the app's Retrofit setup (ServiceModule, RetrofitModule, HttpModule) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendServicesTest {
    /**
     * Runs as a field initializer, so the backend is up before startKoin builds any service.
     */
    private val backend = StubBackend.start().pointAppHere()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Registered below as the single SettingsRepository, so flipping isPremium here changes what
     * later requests carry.
     */
    private val settings = PreferencesRepository(app.getSharedPreferences("backend-test", 0))

    @Before
    fun startKoin() {
        // startKoin fails if a Koin context is already running, so the stopKoin in stop() is
        // needed between tests.
        startKoin {
            androidContext(app)
            modules(getServiceModule(), module {
                single<SettingsRepository> { settings }
                factory { ApiBaseUrlProvider(get()) }
                factory { LanguageProvider() }
                factory { AndroidIdProvider(get()) }
                // A factory, so every resolution gets its own empty in-memory subscription
                // repository.
                factory { MatchingOfferProvider(get(), InMemorySubscriptionRepository(), CompositeLogger()) }
                single<Analytics> { FirebaseAnalyticsTracker(get()) }
                factory { ThrowableMessageMapper() }
                factory<DateTimeProvider> { DateTimeProviderImpl() }
            })
        }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    /**
     * Resolves from the global Koin context, so it only works between startKoin and stopKoin.
     */
    private inline fun <reified T : Any> service(): T = GlobalContext.get().get()

    @Test
    fun catalogueComesWithParsedDatesAndOnlyWhatChangedSinceTheLastSync() = runBlocking {
        val api = service<ApiService>()
        // A null since-date asks for the whole catalogue, including the contributors that its
        // books refer to.
        val all = api.fetchBooks(null, Language.EN.rawValue, BookVisibility.PUBLIC.rawValue)
        val book = all.books.first { it.state == BookState.NORMAL.rawValue }
        assertTrue(book.timestamp != null && book.bookLocalizations.single().pages.isNotEmpty())
        assertTrue(all.contributors.any { it.id == book.contributorId })

        // With a since-date, only books changed after it come back. That is at least one book and
        // fewer than the full list. Deleted books are among them, which lets a client remove its
        // local copies.
        val since = api.fetchBooks("2025-02-01T00:00:00Z", Language.EN.rawValue, BookVisibility.PUBLIC.rawValue).books
        assertTrue(since.size in 1 until all.books.size)
        assertTrue(since.any { it.state == BookState.DELETED.rawValue })
    }

    @Test
    fun storyContinuationAndQuizFollowTheRequestAndAnErrorResultThrows() = runBlocking {
        val magician = service<MagicianService>()
        val story = magician.generateStory(GenerateStoryData("a cat", null, "the moon", "a kite", null))
        // A successful generation result must not throw.
        story.result.throwIfApiError()
        assertTrue(story.story.contains("a cat") && story.story.contains("the moon"))

        val next = magician.generateStoryContinuation(GenerateStoryContinuationData(story.bookId))
        assertTrue(next.story.contains("a cat"))
        // The quiz arrives as an XML string and is parsed with Simple XML's Persister into
        // QuizData.
        val quiz = Persister().read(QuizData::class.java, magician.generateQuiz(GenerateQuizData(story.bookId)).quiz)
        // Each question has exactly one valid answer, and one of them is the object given in the
        // story request.
        assertTrue(quiz.questions.all { q -> q.answers.count { it.valid } == 1 })
        assertTrue(quiz.questions.any { q -> q.answers.any { it.valid && it.text == "a kite" } })

        // An unknown story id still gets a response, but its result makes throwIfApiError fail.
        val failed = magician.generateStoryContinuation(GenerateStoryContinuationData("no-such-story"))
        assertTrue(runCatching { failed.result.throwIfApiError() }.isFailure)
    }

    @Test
    fun audioFollowsThePremiumHeaderAndCountsAreKeptPerDevice() = runBlocking {
        val magician = service<MagicianService>()
        val story = magician.generateStory(GenerateStoryData("a dog", null, "the sea", "a hat", null))
        // Without premium, the audio request is refused with HTTP 402. After isPremium is set on
        // the shared settings, the same request returns a non-empty body.
        assertEquals(402, magician.generateAudio(GenerateAudioData(story.bookId)).code())
        settings.isPremium = true
        assertTrue(magician.generateAudio(GenerateAudioData(story.bookId)).body()!!.bytes().isNotEmpty())

        // Counts are kept per device id. Two increments on device-a give 2, device-b is untouched
        // at 0, and a reset returns 0.
        magician.incrementCount("device-a")
        assertEquals(2, magician.incrementCount("device-a"))
        assertEquals(0, magician.fetchMagicianCount("device-b"))
        assertEquals(0, magician.resetCount("device-a"))
        assertTrue(magician.getMagicianThemesToInsert().themes.isNotEmpty())
    }

    @Test
    fun theImageAndMediaClientsShareOneDiskCache() {
        // Both clients must hold the very same Cache object, not two caches over one directory.
        assertSame(HttpModule.imageClient().cache, HttpModule.mediaClient().cache)
    }

    @Test
    fun promoCodeIsMailedOnceAndValidatesOnlyWhenKnown() = runBlocking {
        val promo = service<PromoService>()
        // A second mail for the same device and address is refused as ALREADY_SENT_ONCE.
        assertEquals(SendPromoCodeResult.SUCCESS, SendPromoCodeResult.fromIndex(promo.sendPromoCode("device-a", "kid@home.fr", "fr")))
        assertEquals(SendPromoCodeResult.ALREADY_SENT_ONCE, SendPromoCodeResult.fromIndex(promo.sendPromoCode("device-a", "kid@home.fr", "fr")))
        // single() also checks that only one mail reached the outbox. The code is the first run of
        // eight capital letters or digits in its text.
        val code = Regex("[A-Z0-9]{8}").find(backend.promo.outbox.single().text)!!.value
        assertEquals(ValidatePromoCodeResult.VALID, ValidatePromoCodeResult.fromIndex(promo.validate(code, false)))
        // A code in the right shape that the backend never issued is INVALID.
        assertEquals(ValidatePromoCodeResult.INVALID, ValidatePromoCodeResult.fromIndex(promo.validate("NOSUCHCD", false)))
    }
}
