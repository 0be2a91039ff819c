/*
 * Launches the hero screen under Robolectric with a Koin graph holding the context, resources,
 * analytics and a summary presenter. It then types into the name field and reads back what the
 * field keeps. Koin is stopped after each test so the next can start it again.
 */
package screens

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.widget.EditText
import app.analytics.Analytics
import com.bridano.lorvirio.R
import com.bridano.lorvirio.analytics.firebase.FirebaseAnalyticsTracker
import com.bridano.lorvirio.scenes.book.models.HeroData
import com.bridano.lorvirio.scenes.hero.HeroActivity
import com.bridano.lorvirio.usecases.SaveHeroResult
import hero.summary.HeroSummaryPresenter
import hero.summary.HeroSummaryPresenterImpl
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import usecase.UseCase

/** The custom hero's name keeps letters and spaces only, at most 20 of them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeroNameTest {
    @After fun stop() = stopKoin()

    @Test
    fun nameDropsDigitsAndPunctuationAndStopsAtTwenty() {
        val app: Application = RuntimeEnvironment.getApplication()
        // Throws if called, since this test never saves a hero.
        val save = object : UseCase<HeroData, SaveHeroResult>(Dispatchers.Unconfined) {
            override suspend fun suspendRun(arg: HeroData): SaveHeroResult = error("not saved here")
        }
        startKoin { modules(module {
            single<Context> { app }; single<Resources> { app.resources }; single<Analytics> { FirebaseAnalyticsTracker(app) }
            single<HeroSummaryPresenter> { HeroSummaryPresenterImpl(save, Dispatchers.Unconfined) }
        }) }
        val activity = Robolectric.buildActivity(HeroActivity::class.java).setup().get()
        // The name input is a compound view; text is set and read on its inner EditText.
        val name = activity.findViewById<android.view.View>(R.id.hero_name_input).findViewById<EditText>(R.id.editText)

        name.setText("Zoé 3! d'Arc")
        // 3, ! and the apostrophe are dropped, leaving two spaces where " 3! " stood; é is kept as
        // a letter.
        assertEquals("Zoé  dArc", name.text.toString())
        name.setText("abcdefghijklmnopqrstuvwxyz")
        // 26 letters are cut to the first 20, a through t.
        assertEquals("abcdefghijklmnopqrst", name.text.toString())
    }
}
