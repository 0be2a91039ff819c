import android.view.View
import com.bridano.lorvirio.usecases.GetBooksFromDatabase
import com.bridano.lorvirio.usecases.GetBooksFromServer
import com.bridano.lorvirio.scenes.onboarding.OnboardingActivity
import org.robolectric.Robolectric
import kotlinx.coroutines.runBlocking
import com.bridano.lorvirio.LorviRioApplication
import com.bridano.lorvirio.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import app.usage.AppUsageCounter
import com.bridano.lorvirio.scenes.permission.NotificationPermissionActivity
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings2.SettingsRepository
import org.robolectric.shadows.ShadowLooper
import com.bridano.lorvirio.scenes.home.HomeActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun stop() = LaunchApp.tearDown()

    @Test
    fun `the manifest's Application starts, with every definition it resolves at start`() {
        // Robolectric created it from the manifest; its onCreate resolved the initializer, callbacks and observers.
        assertTrue(RuntimeEnvironment.getApplication() is LorviRioApplication)
        assertTrue(Timber.forest().any { it is LorviRioApplication.LineNumberLogTree })
    }

    @Test
    fun `Home shows the catalogue's rows from the backend`() {
        val home = LaunchApp.start(HomeActivity::class.java)
        val texts = LaunchApp.visibleTexts(home.window.decorView)
        assertTrue(texts.toString(), "The Owl Who Lost the Moon" in texts)
    }

    @Test
    fun `back steps from Search to Nursery rhymes to Home, then asks before closing the app`() {
        val home = LaunchApp.start(HomeActivity::class.java)
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        tabs.selectedItemId = R.id.menu_search
        val steps = (1..2).map {
            home.onBackPressedDispatcher.onBackPressed()
            ShadowLooper.idleMainLooper()
            tabs.selectedItemId
        }
        assertEquals(listOf(R.id.menu_nursery, R.id.menu_home), steps)
        home.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(listOf("Leaving already?", "Would you like to stay and read another story?"), LaunchApp.visibleTexts(dialog).take(2))
        assertFalse(home.isFinishing)
        dialog.findViewById<View>(R.id.button1).performClick()
        assertTrue(home.isFinishing)
    }

    @Test
    fun `a first sync that ends while the Nursery rhymes tab shows succeeds and lists the rhymes there`() {
        val home = LaunchApp.start(HomeActivity::class.java)
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_nursery
        LaunchApp.settle(home.window.decorView, 3_000)
        // A new user's first sync, a full one, as Home runs it on a background thread.
        val synced = runBlocking { GlobalContext.get().get<GetBooksFromServer>()(GetBooksFromServer.GetBooksFromServerData(true, isFirstSync = true)) }
        LaunchApp.settle(home.window.decorView, 3_000)
        val texts = LaunchApp.visibleTexts(home.window.decorView)
        assertTrue(texts.toString(), synced && "Hush, Little Cloud" in texts)
    }

    @Test
    fun `the Nursery rhymes tab lets go of its premium receiver with its view`() {
        val home = LaunchApp.start(HomeActivity::class.java)
        fun receivers() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .count { it.broadcastReceiver.javaClass.name.startsWith("home.nurseryrhymes.") }
        assertEquals(1, receivers())
        home.supportFragmentManager.run { beginTransaction().remove(findFragmentByTag("2")!!).commitNow() }
        assertEquals(0, receivers())
    }

    @Test
    fun `Home asks for the notification permission once two stories were read, then not again for two days`() {
        val koin = GlobalContext.get()
        koin.get<SettingsRepository>().isOnboardingDisplayed = true
        val reads = koin.get<AppUsageCounter>()
        reads.increment()
        fun asks() = generateSequence { shadowOf(LaunchApp.start(HomeActivity::class.java)).nextStartedActivity }
            .any { it.component?.className == NotificationPermissionActivity::class.java.name }
        assertFalse(asks())
        reads.increment()
        assertEquals(listOf(true, false), listOf(asks(), asks()))
    }

    @Test
    fun `my own story is deleted from Home by a long press, then a tap on the bin`() {
        LaunchApp.start(HomeActivity::class.java).finish()
        val title = LaunchApp.myStory().title
        val home = LaunchApp.start(HomeActivity::class.java)
        var row: View? = LaunchApp.findText(home.window.decorView, title)
        while (row != null && !row.isLongClickable) row = row.parent as? View
        row!!.performLongClick()
        row.findViewById<View>(R.id.book_action).performClick()
        LaunchApp.settle(home.window.decorView, 5_000)
        assertFalse(title in LaunchApp.visibleTexts(home.window.decorView))
        assertTrue(runBlocking { GlobalContext.get().get<GetBooksFromDatabase>()(title) }.none { it.title == title })
    }

    @Test
    fun `the first launch shows the onboarding's four slides once, and Done closes it`() {
        fun startedOnboarding(home: HomeActivity) = generateSequence { shadowOf(home).nextStartedActivity }
            .firstOrNull { it.component?.className == OnboardingActivity::class.java.name }
        val intent = startedOnboarding(LaunchApp.start(HomeActivity::class.java))!!
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        val root = onboarding.window.decorView
        val slides = (1..4).map { slide ->
            LaunchApp.visibleTexts(root).first().also { if (slide < 4) LaunchApp.findText(root, "Next")!!.performClick() }
        }
        assertEquals(4, slides.distinct().size)
        LaunchApp.findText(root, "Done")!!.performClick()
        assertTrue(onboarding.isFinishing)
        assertEquals(null, startedOnboarding(LaunchApp.start(HomeActivity::class.java)))
    }


    companion object {
        // The backend is started and the app pointed at it before Robolectric creates the Application.
        @BeforeClass @JvmStatic
        fun startBackend() = LaunchApp.startBackend()

        @AfterClass @JvmStatic
        fun stopBackend() = LaunchApp.stopBackend()
    }
}
