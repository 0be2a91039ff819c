/*
 * Walks the magician features end to end under Robolectric with native graphics, starting from
 * Home against a backend that LaunchApp starts once per class. A test taps visible texts and waits
 * until the current screen has started the next activity. It then builds that activity itself from
 * the captured Intent, since Robolectric only records started activities. Results travel back
 * between screens by hand through receiveResult. Stories and chapters are checked through the
 * app's own use cases taken from Koin, and each test ends with LaunchApp's teardown.
 */
package screens

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getBookId
import app.extensions.getQuizValidAnswersCount
import app.extensions.getWithGiftAnimation
import app.magician.ui.ThemeAdapter
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.QuizAnswer
import com.bridano.lorvirio.scenes.book.BookActivity
import com.bridano.lorvirio.scenes.hero.HeroActivity
import com.bridano.lorvirio.scenes.hero.character.HeroCharacterFragment
import com.bridano.lorvirio.scenes.loading.LoadingFragment
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.scenes.magician.MagicianActivity
import com.bridano.lorvirio.scenes.magician.loading.continuation.MagicianContinuationLoadingActivity
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.CustomHeroThemeRow
import com.bridano.lorvirio.scenes.magician.surprise.MagicianSurpriseLoadingActivity
import com.bridano.lorvirio.scenes.quiz.QuizActivity
import com.bridano.lorvirio.scenes.quiz.loading.QuizLoadingActivity
import com.bridano.lorvirio.usecases.GetBookContinuationFromDatabase
import com.bridano.lorvirio.usecases.GetVisibleBookLocalization
import com.bridano.lorvirio.usecases.ResetMagicianCount
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import settings2.SettingsRepository

/** The magician's jobs (J19-J24) clicked through from Home as the app joins them, on the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class MagicianJobsTest {
    @After
    fun stop() = LaunchApp.tearDown()

    private fun Activity.tap(text: String) = LaunchApp.tap(this, text)

    /**
     * Reads every visible text of the latest dialog, which quiz and book prompts are checked
     * against.
     */
    private fun dialogTexts() = LaunchApp.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Clicks a text in the latest dialog; !! fails the test when that text is absent.
     */
    private fun tapDialog(text: String) = LaunchApp.findText(ShadowDialog.getLatestDialog().window!!.decorView, text)!!.performClick()

    /** Runs the screen (the loading game and the backend's answer included) until [from] starts a [type]. */
    private fun <T : Activity> awaitStarted(from: Activity, type: Class<T>, forResult: Boolean = false): Intent {
        // Kept outside the wait so the last intent read is still known after it.
        var started: Intent? = null
        LaunchApp.awaitUntil(from, 30_000) {
            // Each poll pops one started intent, so launches of other screens before the wanted
            // one are consumed and skipped. forResult reads the intent from a for-result launch.
            started = if (forResult) shadowOf(from).nextStartedActivityForResult?.intent else shadowOf(from).nextStartedActivity
            started?.component?.className == type.name
        }
        // The type is checked again, so a wait that ended without a match fails naming both
        // screens.
        return started?.takeIf { it.component?.className == type.name }
            ?: throw AssertionError("${from.javaClass.simpleName} did not start ${type.simpleName}")
    }

    /**
     * setup() takes the activity through create, start and resume before LaunchApp settles its
     * views.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { LaunchApp.settle(it.window.decorView) }

    /**
     * Runs the app's own use case from Koin, blocking the test thread; !! fails the test when the
     * book has no localization.
     */
    private fun localization(bookId: String) = runBlocking { GlobalContext.get().get<GetVisibleBookLocalization>()(bookId)!! }

    /** Opens the new story that [intent] names and checks that, once its gift animation has played, its title and its summary sheet's Read show. */
    private fun assertStoryShown(intent: Intent) {
        val book = open(BookActivity::class.java, intent)
        LaunchApp.awaitUntil(book, 30_000) { readButton(book)?.isShown == true }
        val texts = LaunchApp.visibleTexts(book.window.decorView)
        // The texts on screen are the failure message, so a missing title shows what was there
        // instead.
        assertTrue(texts.toString(), localization(intent.getBookId()!!).title in texts && readButton(book)?.isShown == true)
    }

    /** The book's summary sheet's Read, once the sheet is shown. */
    private fun readButton(book: BookActivity): View? =
        (book.supportFragmentManager.findFragmentByTag("SUMMARY_BOTTOM_SHEET_TAG") as DialogFragment?)?.dialog?.findViewById(R.id.btnRead)

    /** Home, with the onboarding already seen (or it would start over Home). */
    private fun home(): HomeActivity {
        GlobalContext.get().get<SettingsRepository>().isOnboardingDisplayed = true
        return LaunchApp.start(HomeActivity::class.java)
    }

    /** My own story (J19), opened and read to its end, where its signs are. */
    private fun myStoryRead(): BookActivity {
        // Home is launched and closed once before the user's own story is looked up.
        home().finish()
        val book = open(BookActivity::class.java, BookActivity.createIntent(LaunchApp.myStory().bookId))
        readButton(book)!!.performClick()
        LaunchApp.settle(book.window.decorView)
        return book
    }

    @Test
    fun `a story built from a hero, a place and an object opens as a book, joins My stories, and gifts a free user a theme`() {
        val home = home()
        // The backend counts this device's stories over the whole class: this one is its first.
        runBlocking { GlobalContext.get().get<ResetMagicianCount>()(null) }
        home.tap("Build a story")
        val magician = open(MagicianActivity::class.java, awaitStarted(home, MagicianActivity::class.java))
        // Picks one hero, one place and one object, then asks for the story to be written.
        listOf("Witch", "Forest", "Compass", "Write my story").forEach { magician.tap(it) }
        val opened = awaitStarted(magician, BookActivity::class.java)
        // A newly written story opens its book with the gift animation flag set.
        assertTrue(opened.getWithGiftAnimation())
        val story = localization(opened.getBookId()!!)
        // The summary must name all three choices; it is printed when one is missing.
        assertTrue(story.summary, listOf("Witch", "Forest", "Compass").all { it in story.summary!! })
        assertStoryShown(opened)

        val again = LaunchApp.start(HomeActivity::class.java)
        val texts = LaunchApp.visibleTexts(again.window.decorView)
        // The first text after the My stories heading must be this story's title.
        assertEquals(story.title, texts[texts.indexOf("My stories") + 1])
        again.tap("Build a story")
        open(MagicianActivity::class.java, awaitStarted(again, MagicianActivity::class.java))
        // The first story is the Fibonacci count 1: the magician's first step gifts a paid hero theme.
        assertTrue(dialogTexts().toString(), "This theme is a gift for you! Unlock it now?" in dialogTexts())
    }

    @Test
    fun `a hero named, typed and given a character is saved and listed in the magician's first step, there to stay`() {
        val home = home()
        home.tap("Build a story")
        // Kept to open a second magician later and check that the hero outlives the first screen.
        val magicianIntent = awaitStarted(home, MagicianActivity::class.java)
        val magician = open(MagicianActivity::class.java, magicianIntent)
        magician.tap("New hero")
        // The hero screen is started for a result, and its intent is later handed back with the
        // hero's result.
        val heroIntent = awaitStarted(magician, HeroActivity::class.java, forResult = true)
        val hero = open(HeroActivity::class.java, heroIntent)
        hero.findViewById<View>(R.id.hero_name_input).findViewById<EditText>(R.id.editText).setText("Zoé")
        hero.findViewById<View>(R.id.iconValidate).performClick()
        // Picks a gender, opens the character choice and picks a character, all by visible text.
        listOf("Girl", "Choose a character", "Explorer (female)").forEach { hero.tap(it) }
        // Back on the summary, the chosen gender alone reads as selected.
        val genders = hero.findViewById<View>(R.id.gender_spinner_selector).findViewById<ViewGroup>(R.id.container)
        // colorOnSurface marks an unselected gender, so any other text colour counts as selected.
        val unselected = ContextCompat.getColor(hero, R.color.colorOnSurface)
        assertEquals(listOf("Girl"), (0 until genders.childCount).map { genders.getChildAt(it).findViewById<TextView>(R.id.textTitle) }
            .filter { it.currentTextColor != unselected }.map { it.text.toString() })
        hero.findViewById<View>(R.id.hero_character_input).performClick()
        // The character list is opened again to read its locks and, after a choice, its receiver.
        LaunchApp.settle(hero.window.decorView, 3_000)
        // The lock icon sits beside the character's text in its parent; isShown is true only when
        // it and every ancestor are visible.
        fun locked(character: String) = (LaunchApp.findText(hero.window.decorView, character)!!.parent as View).findViewById<View>(R.id.icon_lock).isShown
        val locks = listOf("Brave", "Greedy").map(::locked)
        hero.tap("Brave")
        // True while any receiver whose class is nested in HeroCharacterFragment is still
        // registered after a character was tapped.
        val listening = shadowOf(hero.application).registeredReceivers.any { it.broadcastReceiver.javaClass.enclosingClass == HeroCharacterFragment::class.java }
        // A free user sees a lock on the paid characters only, and the list, once left, no longer listens for premium changes.
        assertEquals(listOf(false, true, false), locks + listening)
        hero.tap("Save my hero")
        assertTrue(hero.isFinishing)

        // Robolectric does not deliver results itself, so the hero's code and data are passed to
        // the first magician here.
        shadowOf(magician).receiveResult(heroIntent, shadowOf(hero).resultCode, shadowOf(hero).resultIntent)
        LaunchApp.settle(magician.window.decorView)
        val again = open(MagicianActivity::class.java, magicianIntent)
        for (screen in listOf(magician, again)) {
            val texts = LaunchApp.visibleTexts(screen.window.decorView)
            // The slice from My heroes to Zoé must hold exactly these four texts, so any row in
            // between fails.
            assertEquals(texts.toString(), listOf("My heroes", "New hero", "Create your hero", "Zoé"), texts.subList(texts.indexOf("My heroes"), texts.indexOf("Zoé") + 1))
        }
        // A new hero's row, bound again: its stars fade in, and the row itself stays as it is.
        val list = again.findViewById<RecyclerView>(R.id.rv_theme_list)
        val adapter = list.adapter as ThemeAdapter
        val position = adapter.rows.indexOfFirst { it is CustomHeroThemeRow }
        val holder = list.findViewHolderForAdapterPosition(position) as ThemeAdapter.ThemeItemViewHolder
        (adapter.rows[position] as CustomHeroThemeRow).isNew = true
        adapter.onBindViewHolder(holder, position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))
        // A delta of 0 demands that the row's alpha be exactly 1.
        assertEquals(1f, holder.itemView.alpha, 0f)
        // After 350 ms of looper time the stars are still below full alpha, so they are fading in.
        assertTrue(holder.secondaryAnimation.alpha.toString(), holder.secondaryAnimation.alpha < 1f)
    }

    @Test
    fun `a surprise story is written by the backend and opens as a book`() {
        home().finish()
        // Read first, so the surprise can be shown to be a different book.
        val first = LaunchApp.myStory().bookId
        val home = LaunchApp.start(HomeActivity::class.java)
        home.tap("Surprise me")
        val loading = open(MagicianSurpriseLoadingActivity::class.java, awaitStarted(home, MagicianSurpriseLoadingActivity::class.java))
        val opened = awaitStarted(loading, BookActivity::class.java)
        assertNotEquals(first, opened.getBookId())
        assertStoryShown(opened)
    }

    @Test
    fun `Continue writes the next chapter linked to its story, then opens that chapter`() {
        val book = myStoryRead()
        // Continue opens a dialog; settling lets it show before its button is tapped.
        book.findViewById<View>(R.id.bookContinueButton).performClick()
        LaunchApp.settle(book.window.decorView, 3_000)
        tapDialog("Continue the story")
        val loading = open(MagicianContinuationLoadingActivity::class.java, awaitStarted(book, MagicianContinuationLoadingActivity::class.java))
        // The continuation loading screen starts the new chapter's book once the backend has
        // written it.
        val opened = awaitStarted(loading, BookActivity::class.java)
        val chapter = opened.getBookId()!!
        val first = book.intent.getBookId()!!
        // The database must link the first story to the chapter just opened.
        assertEquals(chapter, runBlocking { GlobalContext.get().get<GetBookContinuationFromDatabase>()(first) }!!.bookId)
        assertStoryShown(opened)

        // The first story, opened again, now offers Read it again, which must open the same
        // chapter rather than write another.
        val again = open(BookActivity::class.java, book.intent)
        again.findViewById<View>(R.id.bookContinueButton).performClick()
        LaunchApp.settle(again.window.decorView, 3_000)
        tapDialog("Read it again")
        assertEquals(chapter, awaitStarted(again, BookActivity::class.java).getBookId())
    }

    @Test
    fun `a quiz is written for my story, marks right and wrong answers, scores them, and Home closes it`() {
        val book = myStoryRead()
        book.findViewById<View>(R.id.bookQuizButton).performClick()
        LaunchApp.settle(book.window.decorView, 3_000)
        tapDialog("Start the quiz")
        // Quiz loading and the quiz are each started for a result, so both intents are read that
        // way.
        val loading = open(QuizLoadingActivity::class.java, awaitStarted(book, QuizLoadingActivity::class.java, forResult = true))
        val quizIntent = awaitStarted(loading, QuizActivity::class.java, forResult = true)
        val quiz = open(QuizActivity::class.java, quizIntent)
        // Back asks before leaving the quiz, and No stays in it.
        quiz.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("Leave the quiz", "Do you want to stop the quiz?"), dialogTexts().take(2))
        tapDialog("No")
        // No only closes the dialog; the quiz keeps running.
        assertFalse(quiz.isFinishing)

        // Each answer row carries its QuizAnswer as tag, so the first shown row that is right, or
        // wrong, is picked.
        fun answerRow(right: Boolean) = quiz.findViewById<RecyclerView>(R.id.quiz_fragment_recycler)
            .let { list -> (0 until list.childCount).map(list::getChildAt) }.first { (it.tag as QuizAnswer).isValid == right }
        val green = ContextCompat.getColor(quiz, R.color.green)
        // Right, wrong, right: a right answer turns green, a wrong one does not.
        for ((index, right) in listOf(true, false, true).withIndex()) {
            val question = quiz.findViewById<TextView>(R.id.quiz_fragment_question).text.toString()
            val row = answerRow(right)
            row.performClick()
            // The colour is the whole verdict: green exactly when the answer is right.
            assertEquals(right, row.findViewById<TextView>(R.id.answerText).currentTextColor == green)
            if (index == 0) {
                // The next question's answers, rebound in the same rows, take no tap while they slide in.
                val end = System.currentTimeMillis() + 30_000
                while (LaunchApp.findText(quiz.window.decorView, question) != null && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                    Thread.sleep(5)
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                val early = answerRow(true).apply { performClick() }
                // The right answer tapped during the slide must not turn green.
                assertNotEquals(green, early.findViewById<TextView>(R.id.answerText).currentTextColor)
            }
            // A round ends only when the answered question has left the screen, so the next round
            // reads the new question.
            LaunchApp.awaitUntil(quiz, 30_000) { LaunchApp.findText(quiz.window.decorView, question) == null }
            LaunchApp.settle(quiz.window.decorView, 3_000)
        }
        // Two of the three answers were right, and the quiz keeps that count in its own intent.
        assertEquals(2, quiz.intent.getQuizValidAnswersCount())
        assertEquals(listOf("Keep trying!", "Play again", "Home"), LaunchApp.visibleTexts(quiz.window.decorView).takeLast(3))

        quiz.tap("Home")
        // Home sets result code 101 on the quiz; the loading screen must pass the same code on and
        // close.
        assertEquals(101, shadowOf(quiz).resultCode)
        shadowOf(loading).receiveResult(quizIntent, 101, null)
        assertEquals(101, shadowOf(loading).resultCode)
        assertTrue(loading.isFinishing)
    }

    @Test
    fun `the loading game's bubbles stop on a connection error after their first flight, and when its screen closes`() {
        val book = myStoryRead()
        book.findViewById<View>(R.id.bookQuizButton).performClick()
        LaunchApp.settle(book.window.decorView, 3_000)
        tapDialog("Start the quiz")
        val intent = awaitStarted(book, QuizLoadingActivity::class.java, forResult = true)
        // Bubble positions are compared across explicit idles of the main looper.
        val looper = shadowOf(Looper.getMainLooper())
        // Each pass builds a fresh loading screen from the same intent: the first is stopped by a
        // connection error, the second by closing.
        for (closed in listOf(false, true)) {
            val screen = Robolectric.buildActivity(QuizLoadingActivity::class.java, intent).setup()
            LaunchApp.settle(screen.get().window.decorView, 3_000)
            val bubble = screen.get().findViewById<View>(R.id.imageBubble1)
            // A bubble counts as flying when its position differs across 300 ms of looper time.
            fun flying(): Boolean {
                val at = bubble.x to bubble.y
                looper.idleFor(Duration.ofMillis(300))
                return at != (bubble.x to bubble.y)
            }
            // Six seconds of looper time pass first, so the bubbles are past their start when
            // flight is checked.
            looper.idleFor(Duration.ofSeconds(6))
            assertTrue(flying())
            if (closed) screen.pause().stop().destroy()
            else (screen.get().supportFragmentManager.findFragmentById(R.id.loading_progress_host) as LoadingFragment).showConnectionError(false)
            // The message names the case whose bubbles kept moving.
            assertFalse(if (closed) "closed" else "connection error", flying())
        }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() = LaunchApp.startBackend()

        @AfterClass @JvmStatic
        fun stopBackend() = LaunchApp.stopBackend()
    }
}
