import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.media3.common.Player
import app.magician.Gender
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.book.BookActivity
import com.bridano.lorvirio.scenes.book.player.PlayerView
import com.bridano.lorvirio.scenes.home.HomeActivity
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import com.bridano.lorvirio.scenes.magician.models.ThemeRow.ImageThemeRow.DefaultThemeRow
import com.bridano.lorvirio.usecases.GenerateStory
import com.bridano.lorvirio.usecases.SaveGeneratedStory
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class MineRun {
    @After fun stop() = LaunchApp.tearDown()
    fun story(): Pair<String, String> {
        val koin = GlobalContext.get()
        fun row(id: String, title: Int, drawable: Int) = DefaultThemeRow(id, title, drawable, Gender.MALE, CostType.FREE, false, null)
        val choice = MagicianData(row("MAGICIAN_HERO_BEAR", R.string.magician_hero_bear, R.drawable.magician_hero_bear), row("LOCATION_FOREST", R.string.location_forest, R.drawable.location_forest), row("OBJECT_MAGIC_WAND", R.string.object_magic_wand, R.drawable.object_magic_wand))
        return runBlocking {
            val s = (koin.get<GenerateStory>()(choice) as GenerateStory.Result.Success).storyResult
            s.magicianData = choice
            println("SAVE " + koin.get<SaveGeneratedStory>()(s))
            s.bookId to s.title
        }
    }
    fun findText(v: View, t: String): View? = when {
        v is TextView && v.text?.toString() == t -> v
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findText(v.getChildAt(it), t) }
        else -> null
    }
    @Test fun delete() {
        LaunchApp.start(HomeActivity::class.java).finish()
        val (id, title) = story()
        println("STORY $id $title")
        val home = LaunchApp.start(HomeActivity::class.java)
        println("TEXTS " + LaunchApp.visibleTexts(home.window.decorView))
        var row: View? = findText(home.window.decorView, title)
        while (row != null && !row.isLongClickable) row = row.parent as? View
        println("ROW $row"); row!!.performLongClick()
        LaunchApp.settle(home.window.decorView, 3000)
        val anim = row.findViewById<View>(R.id.book_action) ?: run { println("no actionAnimation id"); null }
        println("ANIM vis=${anim?.visibility}")
        anim?.performClick()
        LaunchApp.settle(home.window.decorView, 5000)
        println("AFTER " + LaunchApp.visibleTexts(home.window.decorView))
    }
    @Test fun listenAndContinue() {
        LaunchApp.start(HomeActivity::class.java)
        val (id, title) = story()
        val book = Robolectric.buildActivity(BookActivity::class.java, BookActivity.createIntent(id)).setup().get()
        LaunchApp.settle(book.window.decorView)
        var played = false
        val pv = book.findViewById<PlayerView>(R.id.bookPlayer)
        pv.audioService!!.exoPlayer.addListener(object : Player.Listener { override fun onIsPlayingChanged(p: Boolean) { played = played || p } })
        val d = book.supportFragmentManager.findFragmentByTag("SUMMARY_BOTTOM_SHEET_TAG") as DialogFragment
        println("SUMMARY " + LaunchApp.visibleTexts(d.dialog!!.window!!.decorView))
        d.dialog!!.findViewById<View>(R.id.btnListen).performClick()
        LaunchApp.settle(book.window.decorView, 15000)
        println("PLAYED $played dur=${pv.audioService!!.exoPlayer.duration}")
        ShadowDialog.getShownDialogs().forEach { println("DIALOG ${it.isShowing} " + LaunchApp.visibleTexts(it.window!!.decorView)) }
        println("TEXTS " + LaunchApp.visibleTexts(book.window.decorView))
        book.findViewById<View>(R.id.bookContinueButton).performClick()
        LaunchApp.settle(book.window.decorView, 3000)
        val w = ShadowDialog.getLatestDialog()
        println("WARN " + LaunchApp.visibleTexts(w.window!!.decorView))
        w.window!!.decorView.findViewById<View>(R.id.button4).performClick()
        LaunchApp.settle(book.window.decorView, 3000)
        println("STARTED " + generateSequence { shadowOf(book).nextStartedActivity }.toList())
    }
    companion object {
        @BeforeClass @JvmStatic fun startBackend() = LaunchApp.startBackend()
        @AfterClass @JvmStatic fun stopBackend() = LaunchApp.stopBackend()
    }
}
