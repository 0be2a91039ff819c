/*
 * Drives the app's push message service and Home under Robolectric. Payloads are built as string
 * extras, and the test reads back the notifications posted and the activities started. A backend
 * is started once per class through LaunchApp, and each test ends with LaunchApp's teardown.
 */
package push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.system.message.MessageService
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J8 push messages and the J7 deep link, on the app's own service and activity callbacks. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = LaunchApp.tearDown()

    /**
     * Each pair becomes one string extra of a single Intent, the payload form used by both tests.
     */
    private fun push(vararg data: Pair<String, String>) = Intent().apply { data.forEach { (key, value) -> putExtra(key, value) } }

    @Test
    fun `a push is shown as a notification that opens Home, or its link, and one without text is dropped`() {
        val service = Robolectric.buildService(MessageService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(push("title" to "New stories", "message" to "Three new tales tonight")))
        service.onMessageReceived(RemoteMessage(push("title" to "Read with us", "message" to "A live reading", "url" to "https://example.org/live")))
        // A push with a title but no message is expected to post nothing.
        service.onMessageReceived(RemoteMessage(push("title" to "No text")))

        // Sorting by title removes any dependence on posting order; each notification is paired
        // with the Intent saved in its content PendingIntent.
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .map { shadowOf(it) to shadowOf(it.contentIntent).savedIntent }
            .sortedBy { it.first.contentTitle.toString() }
        assertEquals(listOf("New stories", "Read with us"), shown.map { it.first.contentTitle.toString() })
        // Without a url, the notification opens HomeActivity by explicit component.
        assertEquals(HomeActivity::class.java.name, shown[0].second.component!!.className)
        // With a url, the link becomes the opened intent's data.
        assertEquals("https://example.org/live", shown[1].second.dataString)
    }

    @Test
    fun `the app opened from a push that carries a link opens the link`() {
        // The push keys arrive as extras on Home's own launch Intent.
        val intent = Intent(app, HomeActivity::class.java).putExtras(push("title" to "Read with us", "message" to "A live reading", "url" to "https://example.org/live"))
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).create().get()
        // Pops the first activity Home started while being created, expected to be a VIEW of the
        // link.
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.org/live", opened.action to opened.dataString)
    }

    companion object {
        // Home, once created, syncs the catalogue: it is pointed at the stand-in before Robolectric creates the Application.
        @BeforeClass @JvmStatic
        fun startBackend() = LaunchApp.startBackend()

        @AfterClass @JvmStatic
        fun stopBackend() = LaunchApp.stopBackend()
    }
}
