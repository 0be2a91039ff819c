// The start command (README, "## Start"): not a test, so `mvn test` leaves it out. Run it with
// mvn -B -o test -Dtest=LaunchApp [-Dactivity=com.bridano.lorvirio.scenes.settings.SettingsActivity]
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.startup.InitializationProvider
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import com.bridano.lorvirio.system.player.AudioService
import stubs.server.StubBackend
import com.squareup.picasso.Picasso
import timber.log.Timber
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class LaunchApp {
    @After
    fun stop() = tearDown()

    @Test
    fun launch() {
        val name = System.getProperty("activity")?.takeIf { it.isNotBlank() } ?: HOME
        val activity = start(Class.forName(name).asSubclass(Activity::class.java))
        val png = File("target/screens/${activity.javaClass.simpleName}.png")
        png.parentFile.mkdirs()
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${activity.javaClass.name}: $png")
        println("Texts on screen:")
        visibleTexts(root).forEach { println("  $it") }
    }

    companion object {
        // The backend is started and the app pointed at it before Robolectric creates the Application,
        // whose start-up already builds services from the backend address.
        lateinit var backend: StubBackend
            private set

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = StubBackend.start().pointAppHere()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.stop()
        /** What each test that starts the app leaves behind: Robolectric makes a new Application per test. */
        fun tearDown() {
            stopKoin()
            Timber.uprootAll()
            // Picasso takes its singleton only once.
            Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        }

        const val HOME = "com.bridano.lorvirio.scenes.home.HomeActivity"

        /** Starts the activity as the launcher would and lets the main looper run until the screen settles. */
        fun <T : Activity> start(type: Class<T>): T {
            val app = RuntimeEnvironment.getApplication()
            // Every Android device has an ANDROID_ID (the backend counts stories and promo codes per device); Robolectric's is unset.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2a9c0e7b41d836")
            // Android creates the manifest's providers (androidx.startup's, which starts the process
            // lifecycle the app's observers follow) when the process starts; Robolectric creates none.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.bridano.lorvirio.androidx-startup")
            // Android binds the app's own AudioService for the reader's player; Robolectric binds only
            // services registered with it. The title the player puts in the bind intent is not known here.
            val audio = Intent(app, AudioService::class.java).putExtra("com.bridano.lorvirio.service.title", "")
            val service = Robolectric.buildService(AudioService::class.java, audio).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), service.onBind(audio))
            // Frames follow the clock that settle() advances, as on a device; Robolectric would otherwise advance the
            // clock at each frame, so a screen that animates for ever (the loading game's bubbles) never goes idle.
            ShadowChoreographer.setPaused(true)
            val intent = Intent(RuntimeEnvironment.getApplication(), type)
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle(activity.window.decorView)
            return activity
        }

        /** Runs the main looper (work from the background threads included) until the texts stay the same for a second. */
        fun settle(root: View, timeoutMillis: Long = 20_000) {
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + timeoutMillis
            var last = emptyList<String>()
            var stableSince = System.currentTimeMillis()
            while (System.currentTimeMillis() < end) {
                looper.idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
                val texts = visibleTexts(root)
                if (texts != last) {
                    last = texts
                    stableSince = System.currentTimeMillis()
                } else if (System.currentTimeMillis() - stableSince > 1_000) {
                    return
                }
            }
        }

        /** The texts of the TextViews that are shown, in layout order. */
        fun visibleTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
