/*
 * Tests the settings, promo and debug presenters and the very-long-click listener under
 * Robolectric with a plain Application, so none of the app's own start-up runs. Collaborators are
 * JDK proxies that log each call as its method name and arguments into calls. Use cases are small
 * inline objects. Each test compares the logged view calls with an expected sequence.
 */
package account

import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult
import com.bridano.lorvirio.usecases.GetBooksFromServer
import com.bridano.lorvirio.usecases.GetSurveyVisibility
import com.bridano.lorvirio.usecases.ValidatePromoCode
import config.PreferenceDefaults
import config.RemoteConfig
import kotlinx.coroutines.Dispatchers
import music.BackgroundMusic
import notifier.ChangeNotifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import predicates.CustomPromoCodePredicate
import predicates.PlayStorePromoCodePredicate
import settings.SettingsPresenter
import access.AccessRights
import app.auth.MessageTokenStore
import app.backup.CacheBackupSource
import app.promo.PromoPresenterImpl
import app.promo.PromoView
import com.bridano.lorvirio.R
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.sync.models.SendPromoCodeResult
import debug.DebugPresenterImpl
import debug.DebugView
import validator.SimpleValidator
import settings.SettingsView
import settings2.PreferencesRepository
import usecase.SuspendUseCase
import usecase.UseCase
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.TimeUnit
import ui.touch.VeryLongClickListener.Companion.setVeryLongClickListener

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountPresentersTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A preferences file of its own keeps these writes apart from the app's settings.
     */
    private val settings = PreferencesRepository(app.getSharedPreferences("settings-test", Context.MODE_PRIVATE))
    private val calls = mutableListOf<String>()
    private val validated = mutableListOf<ValidatePromoCode.ValidatePromoCodeData>()

    /**
     * Turns any interface into a recorder: each call appends, for example, "showError(42)" to
     * calls. It returns false for boolean methods and null otherwise, since a null cannot be
     * unboxed to a primitive boolean.
     */
    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
        calls += method.name + args.orEmpty().joinToString(",", "(", ")")
        if (method.returnType == Boolean::class.javaPrimitiveType) false else null
    } as T

    /**
     * The two { false } lambdas and the Hidden survey state fix the presenter's other inputs.
     * Unconfined starts each coroutine right away on the calling thread, so the logged calls are
     * in place when each call returns.
     */
    private fun presenter() = SettingsPresenter(
        app.resources, recorder<RemoteConfig>(), recorder<ChangeNotifier>(), settings,
        { false }, { false }, CustomPromoCodePredicate(), PlayStorePromoCodePredicate(),
        object : SuspendUseCase<Nothing?, GetSurveyVisibility.SurveyState> {
            override suspend fun invoke(arg: Nothing?) = GetSurveyVisibility.SurveyState.Hidden
        },
        object : UseCase<GetBooksFromServer.GetBooksFromServerData?, Boolean>(Dispatchers.Unconfined) {
            override suspend fun run(arg: GetBooksFromServer.GetBooksFromServerData?) = true
        },
        object : UseCase<ValidatePromoCode.ValidatePromoCodeData, ValidatePromoCodeResult>(Dispatchers.Unconfined) {
            override suspend fun run(arg: ValidatePromoCode.ValidatePromoCodeData): ValidatePromoCodeResult {
                validated += arg
                // Every code that reaches the backend is answered as expired.
                return ValidatePromoCodeResult.EXPIRED
            }
        },
        Dispatchers.Unconfined
    ).also { it.accept(recorder<SettingsView>()) }

    @Test
    fun redeemedCodesGoToTheStoreTheBackendOrThePaywallByTheirForm() {
        val presenter = presenter()
        // A 22-character upper-case code goes to the store without reaching the backend.
        presenter.onRedeemPromoCodeValidated("ABCDEFGHIJKLMNOPQRST12")
        // An 8-character lower-case code goes to the validator, so loading and then the EXPIRED
        // answer follow.
        presenter.onRedeemPromoCodeValidated("ab3k9xq2")
        // Text with spaces matches neither form and is refused as invalid.
        presenter.onRedeemPromoCodeValidated("not a code")
        assertEquals(
            listOf(
                "redeemOnPlayStore(ABCDEFGHIJKLMNOPQRST12)",
                "showPromoCodeLoading()",
                "showPromoCodeResult(EXPIRED)",
                "showInvalidPromoCode(not a code)",
            ),
            calls
        )
        // Only the second code reached the validator, with false as its second field.
        assertEquals(listOf(ValidatePromoCode.ValidatePromoCodeData("ab3k9xq2", false)), validated)
    }

    @Test
    fun resetRestoresTheDefaultsAndShowsThem() {
        // Non-default values are set first, so the reset has something to change.
        settings.fontSize = 35
        settings.backgroundMusicVolume = 0.2f
        settings.isPlaybackInfiniteLoop = true
        settings.backgroundMusic = BackgroundMusic.CHRISTMAS
        presenter().onResetSettings()
        // 22 and 0.0625 are the defaults the reset writes back, the same numbers sent to the view.
        assertEquals(22, settings.fontSize)
        assertEquals(0.0625f, settings.backgroundMusicVolume)
        assertFalse(settings.isPlaybackInfiniteLoop)
        assertEquals(PreferenceDefaults.backgroundMusic(), settings.backgroundMusic)
        assertEquals(PreferenceDefaults.storyTextColor(), settings.storyTextColor)
        // containsAll ignores order and any other view calls the reset makes.
        assertTrue(calls.containsAll(listOf("setFontSizeValue(22)", "setVolumeValue(0.0625)", "setPlaybackLoopChecked(false)")))
    }

    @Test
    fun promoCodeRequestsCheckTheAddressBeforeSendingAndReportEachAnswer() {
        val sent = mutableListOf<String>()
        // The use case gives these answers in turn, one for each address that reaches it.
        val answers = ArrayDeque(listOf(SendPromoCodeResult.ALREADY_SENT_ONCE, SendPromoCodeResult.ERROR))
        val presenter = PromoPresenterImpl(SimpleValidator(), object : SuspendUseCase<String, SendPromoCodeResult> {
            override suspend fun invoke(arg: String): SendPromoCodeResult { sent += arg; return answers.removeFirst() }
        }, Dispatchers.Unconfined)
        presenter.accept(recorder<PromoView>())
        presenter.start()
        // This address has no top-level domain, so the validator refuses it and the use case is
        // never called.
        presenter.validate("parent@example")
        presenter.validate("parent@example.org")
        presenter.validate("parent@example.org")
        assertEquals(listOf("parent@example.org", "parent@example.org"), sent)
        // Each accepted address shows loading before its answer; ERROR maps to the support
        // message.
        assertEquals(
            listOf("showError(${R.string.error_email})", "showLoading()", "showAlreadySentError()",
                "showLoading()", "showError(${R.string.PRIVACY_ACTION_ERROR_FEEDBACK_SUPPORT})"),
            calls
        )
    }

    @Test
    fun theSettingsToolbarAsksForTheDebugPasswordOnlyWhenHeldUntilTheEnd() {
        var prompts = 0
        // Three seconds is the hold time; prompts counts how often the listener fires.
        val toolbar = View(app).apply { setVeryLongClickListener(3L, TimeUnit.SECONDS) { prompts++ } }
        val looper = shadowOf(Looper.getMainLooper())
        // Every event carries the press's down time, so the up or cancel belongs to the same
        // gesture.
        fun touch(action: Int, down: Long) =
            toolbar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 0f, 0f, 0))
        val held = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, held)
        // Four seconds on the main looper passes the 3 s mark while the finger is still down.
        looper.idleFor(Duration.ofSeconds(4))
        touch(MotionEvent.ACTION_UP, held)
        // A press that the parent takes over (a scroll) is cancelled before its 3 s.
        val cancelled = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, cancelled)
        looper.idleFor(Duration.ofSeconds(1))
        // Cancelled after 1 s; the further 4 s of idling must not fire a late prompt.
        touch(MotionEvent.ACTION_CANCEL, cancelled)
        looper.idleFor(Duration.ofSeconds(4))
        // Exactly one prompt, from the full hold.
        assertEquals(1, prompts)
    }

    @Test
    fun debugMenuShowsAdminOptionsOnlyToAdmins() {
        // Builds a fresh presenter for the given rights and returns only the row calls it makes on
        // start.
        fun optionsFor(rights: AccessRights): List<String> {
            // Clears calls so each result holds only one presenter's rows.
            calls.clear()
            val presenter = DebugPresenterImpl(
                settings, recorder<ChangeNotifier>(), recorder<RemoteConfig>(), app.resources, recorder<MessageTokenStore>(),
                recorder<CacheBackupSource>(), object : Provider<String> { override fun get() = "device" },
                object : SuspendUseCase<GetBooksFromServer.GetBooksFromServerData, Boolean> {
                    override suspend fun invoke(arg: GetBooksFromServer.GetBooksFromServerData) = true
                },
                Dispatchers.Unconfined
            )
            presenter.accept(recorder<DebugView>())
            // Rights are set before start, so start shows the rows for them.
            presenter.setRights(rights)
            presenter.start()
            return calls.filter { it.endsWith("Row()") }
        }
        val clientOptions = listOf("showFetchFirebaseRow()", "showExportDeviceIdRow()", "showExportDumpRow()")
        assertEquals(emptyList<String>(), optionsFor(AccessRights.NONE))
        assertEquals(clientOptions, optionsFor(AccessRights.CLIENT))
        // Admins see their five rows first, then the three that clients see; NONE sees no rows.
        assertEquals(listOf("showBetaRow()", "showPreprodRow()", "showMagicianRow()", "showChristmasModeRow()", "showShareFirebaseTokenRow()") + clientOptions, optionsFor(AccessRights.ADMIN))
    }
}
