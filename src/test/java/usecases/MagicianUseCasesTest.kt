/*
 * Runs the magician use cases end to end under Robolectric against a local StubBackend, then
 * checks what they leave in Realm and in the settings. Each test builds real use cases over shared
 * fields: the Realm holder and executor, one settings chain, a logger that collects throwables,
 * and Retrofit services for the backend. start must run before each test to set up Realm, Koin,
 * the backend and both services; stop shuts down the backend and Koin again. The `failing` holder
 * forwards everything except save and insert to the real holder. This lets three tests check that
 * a failed write returns an error and that a later write on the real holder can still begin.
 */
package usecases

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import app.analytics.Analytics
import app.extensions.createQuery
import app.extensions.equalToString
import app.data.RealmModelResolver
import app.magician.Gender
import app.magician.HeroType
import app.mapper.AnswerContainerToQuizAnswerMapper
import app.mapper.BitmapToBlurredBitmapMapper
import app.mapper.HeroDataToHeroMapper
import app.mapper.MagicianDataToGenerateStoryDataMapper
import app.mapper.MagicianDataToStringMapper
import app.mapper.StoryTextToPagesMapper
import app.mapper.ThrowableMessageMapper
import app.rating.Rating
import com.bridano.lorvirio.R
import com.bridano.lorvirio.analytics.firebase.FirebaseAnalyticsTracker
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.HeroCharacter
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.models.enums.MagicianType
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.scenes.book.models.HeroData
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow
import com.bridano.lorvirio.sync.models.SendPromoCodeResult
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult
import com.bridano.lorvirio.usecases.ClearMagicianThemes
import com.bridano.lorvirio.usecases.FetchMagicianThemes
import com.bridano.lorvirio.usecases.GenerateCover
import com.bridano.lorvirio.usecases.GenerateQuiz
import com.bridano.lorvirio.usecases.GenerateStory
import com.bridano.lorvirio.usecases.GenerateStoryContinuation
import com.bridano.lorvirio.usecases.GetQuizScore
import com.bridano.lorvirio.usecases.GetQuizWithQuestions
import com.bridano.lorvirio.usecases.IncrementMagicianCount
import com.bridano.lorvirio.usecases.InsertDefaultMagicianThemesIfNeeded
import com.bridano.lorvirio.usecases.QuizResult
import com.bridano.lorvirio.usecases.SaveBitmapToFile
import com.bridano.lorvirio.usecases.SaveBookQuiz
import com.bridano.lorvirio.usecases.SaveGeneratedQuizData
import com.bridano.lorvirio.usecases.SaveGeneratedQuizResult
import com.bridano.lorvirio.usecases.SaveGeneratedStory
import com.bridano.lorvirio.usecases.SaveGeneratedStoryResult
import com.bridano.lorvirio.usecases.SaveHeroResult
import com.bridano.lorvirio.usecases.SaveHeroUseCase
import com.bridano.lorvirio.usecases.SendPromoCode
import com.bridano.lorvirio.usecases.UnlockFibonacciTheme
import com.bridano.lorvirio.usecases.ValidatePromoCode
import api.PromoService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import logging.Logger
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import predicates.HasAnyMagicianThemePredicate
import predicates.IsInFibonacciSequencePredicate
import io.realm.RealmModel
import realm.RealmExecutorImpl
import realm.RealmHolder
import realm.RealmHolderImpl
import realm.RealmInitializer
import repository.ThemeRepository
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import service.MagicianService
import settings2.BroadcastingRepository
import settings2.CacheClearingRepository
import settings2.LastUpdateDateRepository
import settings2.PreferencesRepository
import shadow.Shadow
import stubs.server.StubBackend
import time.DateTimeProviderImpl
import time.SystemChronometer
import usecase.SuspendUseCase
import java.io.File

/**
 * Robolectric builds a plain Application here, so any wiring the use cases need is set up by hand
 * in start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MagicianUseCasesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
    /**
     * A single settings chain over the "settings" preferences. The tests read and set counters and
     * flags through it, such as magicianCount, quizCount and isPremium.
     */
    private val settings = BroadcastingRepository(app, CacheClearingRepository(LastUpdateDateRepository(PreferencesRepository(prefs), prefs, "books")))
    /**
     * Passed as the io dispatcher to every use case. Unconfined starts the work on the runBlocking
     * thread, so its effects are in place when the next assertion runs.
     */
    private val io = Dispatchers.Unconfined
    private val errors = ThrowableMessageMapper()
    private val executor = RealmExecutorImpl()
    private val holder = RealmHolderImpl()
    /**
     * Every throwable handed to logThrowable is kept here, and plain messages and device info are
     * dropped.
     */
    private val logged = mutableListOf<Throwable>()
    private val logger = object : Logger {
        override fun log(message: String) = Unit
        override fun logThrowable(t: Throwable) { logged += t }
        override fun logDeviceInfo() = Unit
    }
    /**
     * A single fixed id. It goes into the DeviceId header of every request and is also passed to
     * IncrementMagicianCount and SendPromoCode.
     */
    private val deviceId = provider("device-1")
    private lateinit var backend: StubBackend
    private lateinit var magician: MagicianService
    private lateinit var promo: PromoService

    /**
     * Wraps a fixed value so that each get() returns that same value.
     */
    private fun <E> provider(value: E) = object : Provider<E> { override fun get() = value }

    @Before
    fun start() {
        // Realm must be initialised before the holder or executor opens it in any test.
        RealmInitializer.initialize(app)
        // Registers Analytics and Resources singletons for code that looks them up in Koin.
        // stopKoin in stop is needed because Koin refuses a second startKoin while an earlier one
        // is still running.
        startKoin { modules(module { single<Analytics> { FirebaseAnalyticsTracker(app) }; single<Resources> { app.resources } }) }
        // backend.apiUrl becomes the base URL of both services, and backend.promo.outbox is read
        // later to get the mailed promo code.
        backend = StubBackend.start().pointAppHere()
        val client = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("DeviceId", deviceId.get()).build()) }.build()
        val retrofit = Retrofit.Builder().baseUrl(backend.apiUrl).client(client).addConverterFactory(GsonConverterFactory.create()).build()
        magician = retrofit.create(MagicianService::class.java)
        promo = retrofit.create(PromoService::class.java)
    }

    @After
    fun stop() {
        // The backend goes down before Koin, undoing start in reverse order.
        backend.stop()
        stopKoin()
    }

    /**
     * A free, male theme row with the given id and resource ids; its last two fields are false and
     * null.
     */
    private fun row(id: String, title: Int, drawable: Int) = DefaultThemeRow(id, title, drawable, Gender.MALE, CostType.FREE, false, null)

    /** A hero, a location and an object as the magician's steps hand them on. */
    private val choice get() = MagicianData(
        row("MAGICIAN_HERO_BEAR", R.string.magician_hero_bear, R.drawable.magician_hero_bear),
        row("LOCATION_FOREST", R.string.location_forest, R.drawable.location_forest),
        row("OBJECT_MAGIC_WAND", R.string.object_magic_wand, R.drawable.object_magic_wand),
    )
    /**
     * A getter, so each use builds a new mapper. It turns the choice into the request that
     * generateStory takes.
     */
    private val storyData get() = MagicianDataToGenerateStoryDataMapper(app.resources)

    /**
     * Finds the first BookLocalization whose bookId equals the argument, or null.
     * SaveGeneratedStory receives it, and the quiz test uses it to read the stored quizId.
     */
    private val localizationOfBook = object : SuspendUseCase<String, BookLocalization?> {
        override suspend fun invoke(arg: String) = executor.execute {
            it.createQuery<BookLocalization>().equalToString(BookLocalization::bookId, arg).findFirst()
        }
    }

    /**
     * Only the holder can be swapped, so the failure test passes `failing`. The language is fixed
     * to EN, and a real IncrementMagicianCount calls the backend and bumps the settings count.
     */
    private fun saveStory(realmHolder: RealmHolder = holder) = SaveGeneratedStory(
        app, realmHolder, DateTimeProviderImpl(), settings, provider(Language.EN),
        MagicianDataToStringMapper(),
        StoryTextToPagesMapper(DateTimeProviderImpl()), errors, localizationOfBook,
        IncrementMagicianCount(magician, settings, logger, deviceId, io), io,
    )

    /**
     * copyFromRealm detaches the book so its fields can still be read after the executor's Realm
     * work ends. The !! throws if no book has that id.
     */
    private fun book(id: String) = executor.execute { realm ->
        realm.createQuery<Book>().equalToString(Book::id, id).findFirst()!!.let(realm::copyFromRealm)
    }

    @Test
    fun aGeneratedStoryIsSavedWithItsCoverAsABookWithPagesAndItsContinuationIsLinked() = runBlocking {
        // The cast throws if generation returns anything other than Success, which fails the test.
        val story = (GenerateStory(magician, logger, storyData, errors, io)(choice) as GenerateStory.Result.Success).storyResult
        val cover = GenerateCover(
            app.resources, BitmapToBlurredBitmapMapper(app), Shadow(),
            SaveBitmapToFile(provider(File(app.cacheDir, "cover.jpg")), io), io,
        )(GenerateCover.GenerateCoverData(R.drawable.magician_hero_bear, R.drawable.location_forest, R.drawable.object_magic_wand))
        // The cover file must be as wide as the location_forest drawable.
        assertEquals(BitmapFactory.decodeResource(app.resources, R.drawable.location_forest).width, BitmapFactory.decodeFile(cover.path).width)
        // Both are set before saving. The checks below read the hero theme id, the cover URL and
        // the tags back from the saved book.
        story.coverUri = cover.path
        story.magicianData = choice

        // Success must carry the same bookId as the story that was saved.
        assertEquals(SaveGeneratedStoryResult.Success(story.bookId), saveStory()(story))
        val first = book(story.bookId)
        assertEquals(BookCategory.MINE.rawValue, first.category)
        assertEquals("MAGICIAN_HERO_BEAR", first.heroMagicianThemeId)
        assertEquals("file://${cover.path}", first.coverUrl)
        val firstLocalization = first.bookLocalizations.single()
        // The three English titles of the choice, joined by semicolons in hero, location, object
        // order.
        assertEquals("Bear;Forest;Magic Wand", firstLocalization.tags)
        // The pages, ordered by pageIndex, must be the story split on blank lines; for example
        // "A\n\nB" must give the pages "A" and "B".
        assertEquals(story.story.split("\n\n"), firstLocalization.pages.sortedBy { it.pageIndex }.map { it.contentText })
        // The first save raised magicianCount from 0 to 1.
        assertEquals(1, settings.magicianCount)

        val next = (GenerateStoryContinuation(magician, errors, io)(story.bookId) as GenerateStory.Result.Success).storyResult
        // Links the continuation to the first book. After saving, its localization must point at
        // the first book's localization id.
        next.previousBookId = story.bookId
        next.magicianData = choice
        assertEquals(SaveGeneratedStoryResult.Success(next.bookId), saveStory()(next))
        assertEquals(firstLocalization.id, book(next.bookId).bookLocalizations.single().previousBookLocalizationId)
        // A continuation raises storyContinuationCount and also magicianCount, which goes from 1
        // to 2.
        assertEquals(1, settings.storyContinuationCount)
        assertEquals(2, settings.magicianCount)

        // A story the backend cannot continue comes back as an error, not as a book.
        assertTrue(GenerateStoryContinuation(magician, errors, io)("no-such-story") is GenerateStory.Result.Error)
    }

    @Test
    fun aGeneratedQuizIsSavedOnTheStoryAndScored() = runBlocking {
        // Calls the service directly, because only the bookId of the story is needed.
        val story = magician.generateStory(storyData.map(choice))
        // Saves a localization with id "loc-1" for that book by hand. SaveBookQuiz needs it to
        // attach the quiz, and localizationOfBook needs it to find the quizId.
        holder.beginTransaction()
        holder.save(BookLocalization().apply { id = "loc-1"; bookId = story.bookId })
        holder.commitTransaction()

        val quiz = GenerateQuiz(magician, errors, io)(story.bookId) as QuizResult.Success
        val saved = SaveBookQuiz(holder, executor, settings, AnswerContainerToQuizAnswerMapper(), errors, io)(
            SaveGeneratedQuizData(quiz.quizId, quiz.quizData, "loc-1"))
        assertEquals(SaveGeneratedQuizResult.Success, saved)
        assertEquals(quiz.quizId, localizationOfBook(story.bookId)!!.quizId)
        assertEquals(1, settings.quizCount)

        val withQuestions = GetQuizWithQuestions(executor, io)
        val questions = withQuestions(quiz.quizId)!!.questions
        // The backend's quiz has three questions, and each has exactly one valid answer.
        assertEquals(3, questions.size)
        assertTrue(questions.all { question -> question.answers.count { it.isValid } == 1 })
        val score = GetQuizScore(withQuestions, io)
        // With 3 questions, 3 right gives PERFECT, 2 right gives AVERAGE and 0 right gives BAD.
        assertEquals(Rating.PERFECT, score(GetQuizScore.Arg(3, quiz.quizId)))
        assertEquals(Rating.AVERAGE, score(GetQuizScore.Arg(2, quiz.quizId)))
        assertEquals(Rating.BAD, score(GetQuizScore.Arg(0, quiz.quizId)))
        assertTrue(GenerateQuiz(magician, errors, io)("no-such-story") is QuizResult.Error)
    }

    /** Writes that fail, as on a full storage; the next write must still begin. */
    private val failing = object : RealmHolder by holder {
        // error() throws IllegalStateException("storage full"); begin, commit and every other
        // member go to the real holder.
        override fun save(model: RealmModel) = error("storage full")
        override fun insert(model: RealmModel) = error("storage full")
    }
    /**
     * If a failed use case left a write open on the shared holder, beginning a new write here is
     * expected to throw and fail the test.
     */
    private fun nextWrite() = holder.run { beginTransaction(); commitTransaction() }

    @Test
    fun aStoryWhoseSaveFailsIsAnErrorAndLeavesNoWriteOpen() = runBlocking {
        // magicianData is set as in the first test, so the save reaches the failing holder with a
        // complete story.
        val story = magician.generateStory(storyData.map(choice)).apply { magicianData = choice }
        assertTrue(saveStory(failing)(story) is SaveGeneratedStoryResult.Error)
        nextWrite()
    }

    @Test
    fun aQuizWhoseSaveFailsIsAnErrorAndLeavesNoWriteOpen() = runBlocking {
        val quiz = GenerateQuiz(magician, errors, io)(magician.generateStory(storyData.map(choice)).bookId) as QuizResult.Success
        val saveQuiz = SaveBookQuiz(failing, executor, settings, AnswerContainerToQuizAnswerMapper(), errors, io)
        assertTrue(saveQuiz(SaveGeneratedQuizData(quiz.quizId, quiz.quizData, "loc-1")) is SaveGeneratedQuizResult.Error)
        nextWrite()
    }

    @Test
    fun aHeroWhoseSaveFailsIsAnErrorAndLeavesNoWriteOpen() = runBlocking {
        val hero = HeroData(Gender.FEMALE, HeroType.MAGICIAN_CUSTOM_HERO_TYPE_LITTLE_GIRL_FEMALE, "Zoe", HeroCharacter.SHY)
        // The hero's write goes through `failing`, while RealmModelResolver reads through the real
        // executor.
        val saveHero = SaveHeroUseCase(app.resources, failing, logger, RealmModelResolver(executor), HeroDataToHeroMapper(DateTimeProviderImpl()), errors, io)
        assertTrue(saveHero(hero) is SaveHeroResult.Error)
        nextWrite()
    }

    /**
     * Reads every MagicianTheme row into a plain list.
     */
    private fun storedThemes() = executor.execute { it.createQuery<MagicianTheme>().findAll().toList() }

    @Test
    fun theDefaultThemesAreInsertedFromTheBackendOnceAndClearedForTheNextStart() = runBlocking {
        // Every theme list returns the rows currently in the database. The predicate therefore
        // sees whatever the earlier steps have inserted or cleared.
        val stored = object : ThemeRepository {
            override val objectThemes get() = storedThemes()
            override val locationThemes get() = objectThemes
            override val heroThemes get() = objectThemes
            override fun getTheme(type: MagicianType) = null
            override fun getCustomHeroThemes(gender: Gender) = objectThemes
            override fun giftTheme(id: String) = null
        }
        val insert = InsertDefaultMagicianThemesIfNeeded(holder, executor, settings, logger, HasAnyMagicianThemePredicate(stored),
            FetchMagicianThemes(magician, io), io)

        // First run: there are no rows yet, so the backend's themes are fetched and stored.
        insert(null)
        val themes = storedThemes()
        // The stored ids must match the backend's list, in the same order.
        assertEquals(magician.getMagicianThemesToInsert().themes.map { it.id }, themes.map { it.id })
        assertTrue(settings.isMagicianThemesInserted)

        // Clearing empties the table and resets isMagicianThemesInserted. Because of this, the
        // second insert stores the same number of themes again.
        ClearMagicianThemes(executor, settings, io)(null)
        assertTrue(storedThemes().isEmpty())
        assertFalse(settings.isMagicianThemesInserted)
        insert(null)
        assertEquals(themes.size, storedThemes().size)
    }

    @Test
    fun aThemeIsGiftedOnlyToFreeUsersOnANewFibonacciCount() {
        val gifted = mutableListOf<String>()
        val themes = object : ThemeRepository {
            override val objectThemes = emptyList<MagicianTheme>()
            override val locationThemes = emptyList<MagicianTheme>()
            override val heroThemes = emptyList<MagicianTheme>()
            // Each theme's id carries the number of gifts made so far, so the gifted list shows
            // the order of the offers.
            override fun getTheme(type: MagicianType) = MagicianTheme().apply { id = "paid-${gifted.size}"; cost = CostType.PAID.rawValue }
            override fun getCustomHeroThemes(gender: Gender) = emptyList<MagicianTheme>()
            // Records the gifted id and returns null.
            override fun giftTheme(id: String) = null.also { gifted += id }
        }
        val unlock = UnlockFibonacciTheme(settings, themes, IsInFibonacciSequencePredicate(), io)
        // Sets the count and the premium flag before each run. The result says whether a theme was
        // offered.
        fun offeredAt(count: Int, premium: Boolean = false): Boolean {
            settings.magicianCount = count
            settings.isPremium = premium
            return unlock.run(MagicianType.OBJECT)
        }

        // 5 is a Fibonacci number and the user is free, so "paid-0" is gifted. The second run at 5
        // offers nothing, because that count was already offered. 6 is not a Fibonacci number.
        assertTrue(offeredAt(5))
        assertFalse(offeredAt(5))
        assertFalse(offeredAt(6))
        // 8 offers nothing to a premium user. It offers "paid-1" once the user is free again,
        // leaving lastOffered at 8.
        assertFalse(offeredAt(8, premium = true))
        assertTrue(offeredAt(8))
        assertEquals(listOf("paid-0", "paid-1"), gifted)
        assertEquals(8, settings.lastOfferedMagicianThemeStoriesCount)
    }

    @Test
    fun aPromoCodeIsMailedOnceAndItsValidationSetsOrClearsPremium() = runBlocking {
        val send = SendPromoCode(promo, SystemChronometer(), logger, settings, deviceId, provider("en"), io)
        // An invalid address gives ERROR and sends nothing. A valid address sends once and sets
        // isPromoCodeSent, and any later send gives ALREADY_SENT_ONCE.
        assertEquals(SendPromoCodeResult.ERROR, send("not an address"))
        assertEquals(SendPromoCodeResult.SUCCESS, send("parent@example.com"))
        assertTrue(settings.isPromoCodeSent)
        assertEquals(SendPromoCodeResult.ALREADY_SENT_ONCE, send("parent@example.com"))

        // Takes the text after the first ": " up to the next space. For example, "Code: AB12CD ok"
        // gives "AB12CD".
        val code = backend.promo.outbox.single().text.substringAfter(": ").substringBefore(' ')
        val validate = ValidatePromoCode(promo, SystemChronometer(), logger, settings, io)
        // The lowercased code is accepted, sets premium and is stored exactly as typed. The code
        // in its original case is accepted too when the flag is true.
        assertEquals(ValidatePromoCodeResult.VALID, validate(ValidatePromoCode.ValidatePromoCodeData(code.lowercase(), false)))
        assertTrue(settings.isPremium)
        assertEquals(code.lowercase(), settings.lastPromoCode)
        assertEquals(ValidatePromoCodeResult.VALID, validate(ValidatePromoCode.ValidatePromoCodeData(code, true)))

        // An unknown code gives INVALID and clears both premium and the stored code.
        assertEquals(ValidatePromoCodeResult.INVALID, validate(ValidatePromoCode.ValidatePromoCodeData("NOPE2345", false)))
        assertFalse(settings.isPremium)
        assertEquals(null, settings.lastPromoCode)
    }
}
