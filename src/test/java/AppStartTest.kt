import com.bridano.lorvirio.LorviRioApplication
import com.bridano.lorvirio.scenes.home.HomeActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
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

    companion object {
        // The backend is started and the app pointed at it before Robolectric creates the Application.
        @BeforeClass @JvmStatic
        fun startBackend() = LaunchApp.startBackend()

        @AfterClass @JvmStatic
        fun stopBackend() = LaunchApp.stopBackend()
    }
}
