/*
 * Checks the remote config wrapper against defaults bundled in the app assets, read back as
 * boolean, string and parsed object, and that a fetch completes and returns true. The fetch result
 * is delivered through the main looper, which the test must drive by hand.
 */
package core

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.mapper.Mapper
import com.bridano.lorvirio.analytics.firebase.FirebaseRemoteConfigWrapper
import com.bridano.lorvirio.providers.RemoteConfigProvider
import com.google.gson.Gson
import decider.AppDecider
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteConfigTest {
    /**
     * Neither debug nor dev, so the wrapper runs as in a release build.
     */
    private val decider = object : AppDecider {
        override fun decide() = false
        override fun isDebug() = false
        override val isDev = false
    }

    @Test
    fun bundledDefaultsAreReadBackThroughTheWrapperAndAFetchCompletes() {
        val app = RuntimeEnvironment.getApplication()
        // Turns any date string into the current time; no date is checked here.
        val config = FirebaseRemoteConfigWrapper(decider, object : Mapper<String, Date> {
            override fun map(arg: String) = Date()
        }, Gson(), RemoteConfigProvider(app.assets))

        assertTrue(config.isEnabled("feature_google_cloud_tts_activated"))
        assertFalse(config.getBoolean("feature_flag_app_update"))
        // A missing or blank string value comes back as an empty string, not null.
        assertEquals("", config.getString("survey_end_date"))
        // Parsing that empty string as an object yields null rather than throwing.
        assertNull(config.getObject<Map<String, Int>>("survey_end_date", Map::class.java))

        val refresh = CoroutineScope(Dispatchers.IO).async { config.refresh() }
        // Work posted to the main thread runs only when the test idles the main looper, so without
        // this loop the refresh would never finish.
        while (!refresh.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, refresh.getCompleted())
        // After the fetch the flag reads as enabled.
        assertTrue(config.isEnabled("feature_flag_discovery"))
    }
}
