/*
 * Checks that a support mail goes out as a chooser wrapping a send intent whose text holds the
 * user body, then a technical details heading, the details, and the device line from the use case,
 * in that order.
 */
package core

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.res.Resources
import app.support.mail.ChooserMailer
import app.support.mail.MailDescriptor
import app.support.mail.TechnicalDetailsMailer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import usecase.SuspendUseCase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MailTest {
    /**
     * Koin is global; stopping it after each test lets the next startKoin succeed, since starting
     * it twice fails.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun aSupportMailCarriesTheBodyThenTheTechnicalDetailsToTheChosenMailApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // Registers the activity's Resources in Koin as well as passing them to the mailer
        // directly.
        startKoin { modules(module { single<Resources> { activity.resources } }) }
        // Returns a fixed device line so its place in the mail text can be checked.
        val infos = object : SuspendUseCase<Nothing?, String> {
            override suspend fun invoke(arg: Nothing?) = "DeviceId: 42"
        }
        // The recipients list, an empty list, the subject, the user body and the technical details
        // text.
        val mail = MailDescriptor(listOf("support@lorvirio.test"), emptyList(), "Help", "My body", "Crash at start")
        runBlocking { TechnicalDetailsMailer(activity.resources, infos, ChooserMailer()).composeMail(activity, mail) }

        // Robolectric records the started intent instead of launching anything, so it can be read
        // back here.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("support@lorvirio.test"), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // zipWithNext yields each neighbouring pair, and each first text must start before the
        // next; a missing text gives indexOf -1, so the range is empty and the check fails.
        listOf("My body", "Technical details", "Crash at start", "DeviceId: 42").zipWithNext().forEach { (first, next) ->
            assertTrue(text, text.indexOf(first) in 0 until text.indexOf(next))
        }
    }
}
