/*
 * Opens books the way a user does: Home is started, a title is tapped, and BookActivity is built
 * from the intent Home started. The tests then press Listen or Read in the summary sheet and
 * inspect the player, the dialogs and the intents the book starts. Downloads and playback finish
 * off the main thread, so tests settle the view or poll with awaitUntil before asserting, and they
 * attach listeners to the player's ExoPlayer to observe playing and seeking. Tests that depend on
 * a subscription use the user's own story from LaunchApp.myStory.
 */
package screens

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.media3.common.Player
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.book.BookActivity
import com.bridano.lorvirio.scenes.book.player.PlayerView
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult
import com.bridano.lorvirio.system.player.AudioService
import com.bridano.lorvirio.usecases.SendPromoCode
import com.bridano.lorvirio.usecases.UpdateBookProgression
import com.bridano.lorvirio.usecases.ValidatePromoCode
import app.book.model.BookProgression
import com.bridano.lorvirio.scenes.quiz.loading.QuizLoadingActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The reader (J15-J18) opened from Home as the app does, on the stand-in backend's catalogue. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class ReaderTest {
    @After
    fun stop() = LaunchApp.tearDown()

    /**
     * beforeOpening runs after Home has started but before the tap, so anything it stores, such as
     * a saved position, is already in place when the book opens.
     */
    private fun openBook(title: String, beforeOpening: () -> Unit = {}): BookActivity {
        val home = LaunchApp.start(HomeActivity::class.java)
        beforeOpening()
        LaunchApp.tap(home, title)
        // Skips any other activity Home started until it reaches the BookActivity intent.
        val intent = generateSequence { shadowOf(home).nextStartedActivity }.first { it.component?.className == BookActivity::class.java.name }
        val book = Robolectric.buildActivity(BookActivity::class.java, intent).setup().get()
        LaunchApp.settle(book.window.decorView)
        return book
    }

    /**
     * The summary bottom sheet, found by its tag; the cast throws if no such fragment is shown.
     */
    private fun BookActivity.summary() = supportFragmentManager.findFragmentByTag("SUMMARY_BOTTOM_SHEET_TAG") as DialogFragment

    private fun BookActivity.player() = findViewById<PlayerView>(R.id.bookPlayer)

    private fun BookActivity.click(button: Int) {
        // The buttons live in the sheet's dialog, not in the activity's window. The larger settle
        // bound of 10_000 leaves room for the download or player work that a click starts.
        summary().dialog!!.findViewById<View>(button).performClick()
        LaunchApp.settle(window.decorView, 10_000)
    }

    /** Downloads and the player run on their own threads: a slow machine may need more than one settle. */
    private fun BookActivity.awaitUntil(done: () -> Boolean) = LaunchApp.awaitUntil(this, done = done)


    @Test
    fun `Listen downloads the book's narration and plays it`() {
        val book = openBook("The Owl Who Lost the Moon")
        assertTrue("A little owl looks for the moon on a cloudy night." in LaunchApp.visibleTexts(book.summary().dialog!!.window!!.decorView))
        var played = false
        book.player().audioService!!.exoPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) { played = played || isPlaying }
        })
        book.click(R.id.btnListen)
        book.awaitUntil { played }
        assertTrue(played)
        // ExoPlayer reports duration in milliseconds, so this is 15 seconds.
        assertEquals(15_000L, book.player().audioService!!.exoPlayer.duration)
    }

    @Test
    fun `the audio service left before its player is set up stops cleanly`() {
        // The service is created, bound, unbound and destroyed without ever playing; the test
        // passes if none of these steps throws.
        val intent = Intent(RuntimeEnvironment.getApplication(), AudioService::class.java)
            .putExtra("com.bridano.lorvirio.service.title", "The Owl Who Lost the Moon")
        Robolectric.buildService(AudioService::class.java, intent).create().bind().unbind().destroy()
    }

    @Test
    fun `Read shows the text with the big sound button and loads no narration`() {
        val book = openBook("The Owl Who Lost the Moon")
        book.click(R.id.btnRead)
        val player = book.player()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.big_sound).visibility)
        assertEquals(View.GONE, player.findViewById<View>(R.id.play).visibility)
        assertEquals(Player.STATE_IDLE, player.audioService!!.exoPlayer.playbackState)
        assertTrue("High in the old oak, a little owl could not find the moon." in LaunchApp.visibleTexts(book.window.decorView))
    }

    @Test
    fun `a position saved mid-story offers to continue or start again, and Continue plays from there`() {
        val book = openBook("The Owl Who Lost the Moon") {
            // Stores a position of 6_000 for the book owl-moon through the use case from Koin
            // before the tap. runBlocking is needed because invoke suspends.
            runBlocking { GlobalContext.get().get<UpdateBookProgression>().invoke(BookProgression("owl-moon", 6_000)) }
        }
        book.click(R.id.btnListen)
        // With a saved position, Listen opens a dialog instead of playing; this polls until the
        // dialog shows its text.
        book.awaitUntil { "Welcome back" in LaunchApp.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView) }
        val popup = ShadowDialog.getLatestDialog()
        val texts = LaunchApp.visibleTexts(popup.window!!.decorView)
        assertTrue(texts.toString(), "Welcome back" in texts)
        val seeks = mutableListOf<Long>()
        // Records only the target positions of seeks, ignoring every other kind of discontinuity.
        book.player().audioService!!.exoPlayer.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += new.positionMs
            }
        })
        LaunchApp.findText(popup.window!!.decorView, "Continue")!!.performClick()
        // Runs the queued main-looper tasks, so the seek triggered by Continue happens before the
        // assertion.
        ShadowLooper.idleMainLooper()
        // The first seek is Continue's; the stand-in's short audio may already have ended and rewound.
        assertEquals(6_000L, seeks.first())
    }

    @Test
    fun `Share sends the title, the store link and the cover through the app's FileProvider`() {
        val book = openBook("The Owl Who Lost the Moon")
        book.click(R.id.btnRead)
        shadowOf(book).clickMenuItem(R.id.menuShare)
        LaunchApp.settle(book.window.decorView, 3_000)
        val chooser = shadowOf(book).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Read \"The Owl Who Lost the Moon\" with me: https://play.google.com/store/apps/details?id=com.bridano.lorvirio", send.getStringExtra(Intent.EXTRA_TEXT))
        val cover = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.bridano.lorvirio.fileprovider", cover.authority)
        // Reading the Uri through the content resolver shows that the provider serves non-empty
        // cover bytes.
        assertTrue(book.contentResolver.openInputStream(cover)!!.use { it.readBytes().isNotEmpty() })
    }

    @Test
    fun `my own story ends with signs, and its quiz, asked for first, closes the book when done`() {
        // Home is started first; the book is then built directly from createIntent with the id of
        // the own story, without any tap.
        LaunchApp.start(HomeActivity::class.java)
        val bookId = LaunchApp.myStory().bookId
        val book = Robolectric.buildActivity(BookActivity::class.java, BookActivity.createIntent(bookId)).setup().get()
        LaunchApp.settle(book.window.decorView)
        book.click(R.id.btnRead)
        assertEquals(View.VISIBLE, book.findViewById<View>(R.id.bookSigns).visibility)

        book.findViewById<View>(R.id.bookQuizButton).performClick()
        LaunchApp.settle(book.window.decorView, 3_000)
        val warning = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue("Start the quiz" in LaunchApp.visibleTexts(warning))
        // button4 confirms the warning dialog.
        warning.findViewById<View>(R.id.button4).performClick()
        LaunchApp.settle(book.window.decorView, 3_000)
        val quiz = shadowOf(book).nextStartedActivityForResult
        assertEquals(QuizLoadingActivity::class.java.name, quiz.intent.component!!.className)
        // Answers the quiz activity with result code 101 and no data; the book finishes in
        // response.
        shadowOf(book).receiveResult(quiz.intent, 101, null)
        assertTrue(book.isFinishing)
    }

    @Test
    fun `my own story's narration is for subscribers, so a free user is offered to read on or subscribe`() {
        LaunchApp.start(HomeActivity::class.java)
        val book = Robolectric.buildActivity(BookActivity::class.java, BookActivity.createIntent(LaunchApp.myStory().bookId)).setup().get()
        LaunchApp.settle(book.window.decorView)
        book.click(R.id.btnListen)
        book.awaitUntil { "Subscribe" in LaunchApp.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView) }
        val offer = LaunchApp.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(listOf("Continue", "Subscribe"), offer.takeLast(2))
        assertEquals(Player.STATE_IDLE, book.player().audioService!!.exoPlayer.playbackState)
    }

    @Test
    fun `a subscriber's own story is narrated by the backend and plays for the audio's length, which Home then shows`() {
        LaunchApp.start(HomeActivity::class.java)
        val koin = GlobalContext.get()
        // The backend records outgoing mail in its outbox. The code is the first run of eight
        // capitals or digits in the latest message.
        runBlocking { koin.get<SendPromoCode>()("zoe@example.org") }
        val code = Regex("[A-Z0-9]{8}").find(LaunchApp.backend.promo.outbox.last().text)!!.value
        // The code must validate before the story is opened, so the user is a subscriber when
        // Listen is pressed.
        assertEquals(ValidatePromoCodeResult.VALID, runBlocking { koin.get<ValidatePromoCode>()(ValidatePromoCode.ValidatePromoCodeData(code, false)) })
        val story = LaunchApp.myStory()
        val book = Robolectric.buildActivity(BookActivity::class.java, BookActivity.createIntent(story.bookId)).setup().get()
        LaunchApp.settle(book.window.decorView)
        var played = false
        book.player().audioService!!.exoPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) { played = played || isPlaying }
        })
        book.click(R.id.btnListen)
        book.awaitUntil { played }
        assertEquals(15_000L, book.player().audioService!!.exoPlayer.duration)
        // Starting Home again shows the duration as the text right after the story's title: 15_000
        // ms becomes "0:15".
        val home = LaunchApp.visibleTexts(LaunchApp.start(HomeActivity::class.java).window.decorView)
        assertEquals("0:15", home[home.indexOf(story.title) + 1])
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() = LaunchApp.startBackend()

        @AfterClass @JvmStatic
        fun stopBackend() = LaunchApp.stopBackend()
    }
}
