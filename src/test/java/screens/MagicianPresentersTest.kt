/*
 * Drives the presenters of the magician step, loading, quiz and hero-summary screens directly
 * under Robolectric, with no activity, and asserts the order in which each presenter calls its
 * view or listener. Before each test a Koin context is started that holds an Analytics tracker and
 * the app's resources, and it is stopped afterwards. Views are small anonymous objects or dynamic
 * proxies that record what they are called with. Every presenter gets Dispatchers.Unconfined, so
 * each call has finished its coroutine work by the time the next line asserts.
 */
package screens

import android.app.Application
import android.content.Context
import android.graphics.Point
import app.analytics.Analytics
import app.domain.ModelResolver
import app.magician.Gender
import app.magician.ui.ThemeListener
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.analytics.firebase.FirebaseAnalyticsTracker
import com.bridano.lorvirio.models.database.Hero
import com.bridano.lorvirio.models.database.Quiz
import com.bridano.lorvirio.models.database.QuizAnswer
import com.bridano.lorvirio.models.database.QuizQuestion
import com.bridano.lorvirio.models.enums.HeroCharacter
import com.bridano.lorvirio.scenes.book.models.HeroData
import com.bridano.lorvirio.scenes.loading.LoadingPresenter
import com.bridano.lorvirio.scenes.loading.LoadingPresenter.GenerationResult
import com.bridano.lorvirio.scenes.loading.LoadingView
import com.bridano.lorvirio.scenes.magician.models.ThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.CustomHeroThemeRow
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow
import com.bridano.lorvirio.scenes.magician.step.BaseStepPresenter
import com.bridano.lorvirio.usecases.SaveHeroResult
import hero.summary.HeroSummaryPresenterImpl
import hero.summary.HeroSummaryView
import kotlinx.coroutines.Dispatchers
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import quiz.questions.QuizPresenter
import quiz.questions.QuizView
import repository.CustomHeroRepository
import selvibex.QuizModel
import settings2.PreferencesRepository
import ui.dialogs.TutorialStep
import usecase.SuspendUseCase
import usecase.UseCase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MagicianPresentersTest {
    /**
     * The application Robolectric creates for the test; its shared preferences back the settings
     * below.
     */
    private val app: Application = org.robolectric.RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the preferences are opened only on first use. All presenters built in one test
     * share this repository, so a premium flag set midway through a test applies to every
     * presenter built after it.
     */
    private val settings by lazy { PreferencesRepository(app.getSharedPreferences("s", Context.MODE_PRIVATE)) }
    /**
     * Names of the ThemeListener methods the presenters call, appended in call order by the proxy
     * listener.
     */
    private val events = mutableListOf<String>()

    /**
     * A fresh Koin context is started for each test, and stop ends it, because Koin refuses a
     * second startKoin while a context is still running.
     */
    @Before fun koin() { startKoin { modules(module { single<Analytics> { FirebaseAnalyticsTracker(app) }; single { app.resources } }) } }
    @After fun stop() = stopKoin()

    /**
     * Wraps a lambda as a UseCase on the Unconfined dispatcher, so suspendRun runs the block on
     * the caller's thread. P and R are inferred from the lambda or given as type arguments.
     */
    private fun <P, R> useCase(block: (P) -> R) = object : UseCase<P, R>(Dispatchers.Unconfined) {
        override suspend fun suspendRun(arg: P): R = block(arg)
    }

    /**
     * Each call on this proxy appends the method's name to events and returns null, which suits
     * listener methods that return nothing.
     */
    private val listener by lazy {
        java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ThemeListener::class.java)) { _, m, _ -> events += m.name; null } as ThemeListener
    }

    /**
     * The repository holds `heroes` empty Hero objects, and the canUse lambda returns the flag as
     * given. The ModelResolver proxy answers null to every call, the mapper turns any theme into
     * row(), and the three use cases return an empty list, Unit and false. The presenter is
     * attached to listener at once, so its calls end up in events.
     */
    private fun stepPresenter(heroes: Int, canUse: Boolean) = BaseStepPresenter(
        object : CustomHeroRepository { override fun getAllHeroes() = List(heroes) { Hero() } },
        settings,
        java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ModelResolver::class.java)) { _, _, _ -> null } as ModelResolver,
        object : app.mapper.Mapper<com.bridano.lorvirio.models.database.MagicianTheme, DefaultThemeRow> { override fun map(arg: com.bridano.lorvirio.models.database.MagicianTheme) = row() },
        { canUse },
        useCase<TutorialStep, List<ThemeRow>> { emptyList() }, useCase<String, Unit> { }, useCase { false },
        Dispatchers.Unconfined,
    ).apply { accept(listener) }

    /**
     * A fixed theme row, used both as the clicked row and as the mapper's output.
     */
    private fun row() = DefaultThemeRow("hero", R.string.magician_custom_hero_type_unknown, 0, Gender.NO_MATTER, CostType.PAID, false, null)

    /**
     * Traced through the expected list: a free user with 1 hero is refused and one with 0 is let
     * in; a premium user with 10 is let in and one with 11 gets the premium refusal; with
     * isMagicianUnleashed set, 50 heroes are let in.
     */
    @Test fun heroLimitsFollowPremiumAndUnleashed() {
        stepPresenter(heroes = 1, canUse = true).onAddHeroClicked()
        stepPresenter(heroes = 0, canUse = true).onAddHeroClicked()
        // This flag stays set for the rest of the test, because settings is shared.
        settings.isPremium = true
        stepPresenter(heroes = 10, canUse = true).onAddHeroClicked()
        stepPresenter(heroes = 11, canUse = true).onAddHeroClicked()
        settings.isMagicianUnleashed = true
        stepPresenter(heroes = 50, canUse = true).onAddHeroClicked()
        assertEquals(listOf("showTooManyHeroes", "openHeroScreen", "openHeroScreen", "showTooManyPremiumHeroes", "openHeroScreen"), events)
    }

    /**
     * A row whose canUse is false leads to showLockedTheme and one whose canUse is true leads to
     * onThemeClicked. start after setCurrentStep(STEP_2) calls showTitle and then onThemesLoaded.
     */
    @Test fun lockedThemeGoesToPurchaseAndStepThemesLoad() {
        val row = row()
        stepPresenter(0, canUse = false).onImageRowClicked(row, Point())
        stepPresenter(0, canUse = true).onImageRowClicked(row, Point())
        stepPresenter(0, canUse = true).apply { setCurrentStep(TutorialStep.STEP_2); start() }
        assertEquals(listOf("showLockedTheme", "onThemeClicked", "showTitle", "onThemesLoaded"), events)
    }

    /**
     * Every generation attempt fails. The assertions expect three attempts, which is the first try
     * plus two retries, and exactly one showConnectionError(false) at the end.
     */
    @Test fun loadingRetriesTwiceThenShowsTheError() {
        var attempts = 0
        val errors = mutableListOf<Boolean>()
        // The logger discards everything, and the use case answers true for any argument.
        val presenter = LoadingPresenter(app, app.resources, object : Logger {
            override fun log(message: String) {}
            override fun logThrowable(t: Throwable) {}
            override fun logDeviceInfo() {}
        }, settings, object : SuspendUseCase<Nothing?, Boolean> { override suspend fun invoke(arg: Nothing?) = true }, Dispatchers.Unconfined)
        presenter.accept(object : LoadingView {
            override fun setLoading(value: Boolean) {}
            override fun startBubbles(withPremiumBubbles: Boolean) {}
            override fun showScore(score: String, playAnimation: Boolean) {}
            override fun showConnectionError(noConnectionError: Boolean) { errors += noConnectionError }
            override suspend fun awaitGenerationResult(): GenerationResult { attempts++; return GenerationResult.GenerationError("down") }
        })
        // awaitGenerationResult returns without suspending and the dispatcher is Unconfined, so
        // the whole retry loop runs inside start.
        presenter.start()
        assertEquals(3, attempts)
        assertEquals(listOf(false), errors)
        // Starting from empty preferences, two increaseScore calls leave the stored best score at
        // 2.
        presenter.increaseScore(); presenter.increaseScore()
        assertEquals(2, settings.magicianBestScore)
        presenter.stop()
    }

    /**
     * Both questions share the same two answers, and only the first answer is valid. Checking the
     * valid answer and then the invalid one yields showAnswerValidity(true), then (false), and
     * finally showValidAnswersCount(1).
     */
    @Test fun quizCountsRightAnswersAndEndsWithTheCount() {
        val answers = listOf(true, false).map { valid -> QuizAnswer().apply { isValid = valid } }
        val questions = List(2) { QuizQuestion().apply { text = "q$it"; this.answers.addAll(answers) } }
        val shown = mutableListOf<Any>()
        // The mapper returns null for any id, and the quiz use case returns the two questions
        // whatever id it is given.
        val presenter = QuizPresenter(object : app.mapper.Mapper<String, com.bridano.lorvirio.scenes.magician.models.MagicianData?> { override fun map(arg: String) = null }, object : SuspendUseCase<String, QuizModel?> {
            override suspend fun invoke(arg: String) = QuizModel(Quiz(), questions)
        }, Dispatchers.Unconfined)
        // Only the first argument of the two validity and count methods is recorded; every other
        // view call is ignored and answered with null.
        presenter.accept(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(QuizView::class.java)) { _, m, a ->
            if (m.name == "showAnswerValidity" || m.name == "showValidAnswersCount") shown += a[0]; null
        } as QuizView)
        presenter.setBookId("b"); presenter.setQuizId("q"); presenter.start()
        presenter.onAnswerChecked(answers[0]); presenter.onNextQuestion()
        presenter.onAnswerChecked(answers[1]); presenter.onNextQuestion()
        assertEquals(listOf<Any>(true, false, 1), shown)
    }

    /**
     * The use case returns Error("name") when the hero name is null or blank and Success("h1")
     * otherwise. The view turns each call into a tagged string.
     */
    @Test fun heroIsSavedOrTheErrorShown() {
        val out = mutableListOf<String>()
        val view = object : HeroSummaryView {
            override fun showHeroData() {}
            override fun showTypes() { out += "type" }
            override fun showError(error: String) { out += "error:$error" }
            override fun showCharacters(characters: List<HeroCharacter>) { out += "characters:${characters.size}" }
            override fun showHeroSaved(heroId: String) { out += "saved:$heroId" }
        }
        val presenter = HeroSummaryPresenterImpl(useCase { data: HeroData ->
            if (data.name.isNullOrBlank()) SaveHeroResult.Error("name") else SaveHeroResult.Success("h1")
        }, Dispatchers.Unconfined)
        presenter.attachView(view); presenter.start()
        presenter.validateHero(HeroData()); presenter.validateHero(HeroData().apply { name = "Zoe" })
        presenter.onTypeClick(); presenter.onCharacterClick()
        // The count equals HeroCharacter.entries.size, so onCharacterClick shows every character.
        assertEquals(listOf("error:name", "saved:h1", "type", "characters:${HeroCharacter.entries.size}"), out)
    }
}
