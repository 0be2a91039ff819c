/*
 * Redeems a promo code in Settings. The SendPromoCode use case from Koin has the backend mail a
 * code, and the code is taken from the backend's outbox. It is then typed, with surrounding
 * spaces, into the redeem dialog and submitted, after which the result dialog and the premium flag
 * are checked. A second test closes Settings and checks that no broadcast receiver declared inside
 * SettingsActivity is still registered.
 */
package screens

import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.bridano.lorvirio.R
import com.bridano.lorvirio.scenes.settings.SettingsActivity
import com.bridano.lorvirio.sync.models.SendPromoCodeResult
import com.bridano.lorvirio.usecases.SendPromoCode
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import settings2.SettingsRepository

/** J26 then J27: a free user gets a code by mail and redeems it in Settings. */
@RunWith(RobolectricTestRunner::class)
class RedeemCodeTest {
    @After
    fun stop() = LaunchApp.tearDown()

    @Test
    fun `a free user redeems the code mailed to them in Settings and becomes premium`() {
        val settingsScreen = LaunchApp.start(SettingsActivity::class.java)
        val koin = GlobalContext.get()
        assertEquals(SendPromoCodeResult.SUCCESS, runBlocking { koin.get<SendPromoCode>()("kid@home.fr") })
        // single fails unless exactly one mail was sent; the regex takes the first run of eight
        // capitals or digits.
        val code = Regex("[A-Z0-9]{8}").find(LaunchApp.backend.promo.outbox.single().text)!!.value

        settingsScreen.findViewById<View>(R.id.row_redeem_promo_code).performClick()
        val prompt = ShadowDialog.getLatestDialog().window!!.decorView
        val field = prompt.findViewById<EditText>(R.id.textviewDialogInputField)
        // The keyboard is asked for text.
        assertEquals(InputType.TYPE_CLASS_TEXT, EditorInfo().also { field.onCreateInputConnection(it) }.inputType and InputType.TYPE_MASK_CLASS)
        // The spaces around the code are there to check that surrounding whitespace does not stop
        // the code from being accepted.
        field.setText(" $code ")
        prompt.findViewById<View>(R.id.button4).performClick()
        // Waits for the redeem request to return before the result dialog is read.
        LaunchApp.settle(settingsScreen.window.decorView, 5_000)

        val result = LaunchApp.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(result.toString(), "Code accepted" in result)
        assertTrue(koin.get<SettingsRepository>().isPremium)
    }

    @Test
    fun `Settings, once closed, no longer listens for premium changes`() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        settings.pause().stop().destroy()
        // A receiver declared inside SettingsActivity, anonymous or nested, has it as its
        // enclosing class; after destroy, none may remain registered.
        assertTrue(shadowOf(settings.get().application).registeredReceivers.none { it.broadcastReceiver.javaClass.enclosingClass == SettingsActivity::class.java })
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startBackend() = LaunchApp.startBackend()

        @AfterClass @JvmStatic
        fun stopBackend() = LaunchApp.stopBackend()
    }
}
