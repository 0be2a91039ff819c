/*
 * Drives the real application under Robolectric against a backend started once for the class. Each
 * test launches activities through LaunchApp and reads the texts they show. The tests cover Home's
 * catalogue, its tabs and back navigation, the list adapters' change notifications, the release of
 * broadcast receivers, the notification permission prompt, deleting the user's own story, and the
 * onboarding. Tests share the running app's Koin graph, and the After hook calls
 * LaunchApp.tearDown between them.
 */
import android.os.Bundle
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
import config.RemoteConfig
import flags.FeatureFlags
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.books.BookListAdapter
import app.books.BookListFragment
import app.home.BookCategoryAdapter
import app.home.HomeFragment
import com.bridano.lorvirio.models.enums.BookCategory
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.scenes.home.models.BookCategoryData
import com.bridano.lorvirio.scenes.home.models.BookRow

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun stop() = LaunchApp.tearDown()

    @Test
    fun `the manifest's Application starts, with every definition it resolves at start`() {
        // Robolectric created it from the manifest; its onCreate resolved the initializer, callbacks and observers.
        assertTrue(RuntimeEnvironment.getApplication() is LorviRioApplication)
        // Finding the app's own tree in Timber shows that onCreate got past its logging set-up,
        // and not only that the class was created.
        assertTrue(Timber.forest().any { it is LorviRioApplication.LineNumberLogTree })
    }

    @Test
    fun `Home shows the catalogue's rows from the backend`() {
        val home = LaunchApp.start(HomeActivity::class.java)
        val texts = LaunchApp.visibleTexts(home.window.decorView)
        // Passing the whole text list as the message shows what was on screen if the title is
        // missing.
        assertTrue(texts.toString(), "The Owl Who Lost the Moon" in texts)
    }

    /**
     * Builds a free My stories row from an id and a seconds count, passing the id twice and the
     * seconds both as text and as a number. These tests use 0 for a book shown without a duration.
     */
    private fun row(id: String, seconds: Int) =
        BookRow(id, id, null, "$seconds s", seconds, null, null, CostType.FREE, BookCategory.MINE, BookType.STORY, null)

    /** What an adapter tells its list: inserted, changed and removed positions. */
    private fun RecyclerView.Adapter<*>.changes() = mutableListOf<String>().also { changes ->
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only the start position is kept, so an insert at 1 reads as "inserted 1".
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { changes += "inserted $positionStart" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changes += "changed $positionStart" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { changes += "removed $positionStart" }
        })
    }

    @Test
    fun `a book list under its header shows each book in its own row with only its own duration, and tells the rows that change`() {
        val home = LaunchApp.start(HomeActivity::class.java)
        // The header holds position 0, so a and b sit at 1 and 2.
        val adapter = BookListAdapter(showHeader = true).apply { setItems(listOf(row("a", 90), row("b", 0))) }
        val changes = adapter.changes()
        // c goes in right under the header at 1, moving a to 2 and b to 3.
        adapter.addOrUpdateItem(row("c", 0))
        // b is already listed, so it is updated in place at 3 rather than inserted.
        adapter.addOrUpdateItem(row("b", 30))
        adapter.removeItem(row("b", 30))
        assertEquals(listOf("inserted 1", "changed 3", "removed 3"), changes)

        // One row recycled from a book with a duration to a book without.
        val holder = adapter.onCreateViewHolder(RecyclerView(home).apply { layoutManager = LinearLayoutManager(home) }, 1) as BookListAdapter.BookViewHolder
        // Binds a (90 s) and then c (0 s) to the same holder, so the second bind must hide the
        // duration group the first one showed.
        val shown = listOf(2, 1).map { adapter.onBindViewHolder(holder, it); holder.title.text.toString() to (holder.durationGroup.visibility == View.VISIBLE) }
        assertEquals(listOf("a" to true, "c" to false), shown)
    }

    @Test
    fun `Home, Nursery rhymes and Search let go of their broadcast receivers when their views are destroyed`() {
        val home = LaunchApp.start(HomeActivity::class.java)
        // Receivers are matched by class-name prefix, so inner and anonymous classes of these
        // owners count too; the nursery rhymes owner is matched by its package.
        val owners = listOf(HomeFragment::class.java.name, BookListFragment::class.java.name, "home.nurseryrhymes.")
        fun receivers() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .map { it.broadcastReceiver.javaClass.name }.filter { name -> owners.any(name::startsWith) }
        // Each owner must first hold a receiver, so the later empty list means the receivers were
        // released, not that they were never registered.
        assertEquals(owners, owners.filter { owner -> receivers().any { it.startsWith(owner) } })
        // Removing every fragment in one commitNow destroys their views before the second check
        // runs.
        home.supportFragmentManager.run { beginTransaction().apply { fragments.forEach { remove(it) } }.commitNow() }
        assertEquals(emptyList<String>(), receivers())
    }

    @Test
    fun `back steps from Search to Nursery rhymes to Home, then asks before closing the app, which Yes alone does`() {
        val home = LaunchApp.start(HomeActivity::class.java)
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        tabs.selectedItemId = R.id.menu_search
        // Idling the main looper after each back press runs the work it queued before the selected
        // tab is read.
        val steps = (1..2).map {
            home.onBackPressedDispatcher.onBackPressed()
            ShadowLooper.idleMainLooper()
            tabs.selectedItemId
        }
        // Back goes from Search to Nursery rhymes, then from Nursery rhymes to Home.
        assertEquals(listOf(R.id.menu_nursery, R.id.menu_home), steps)
        // From Home, back opens the leave dialog; its first two texts must be its title and
        // message before the named button is clicked.
        fun answer(button: String) {
            home.onBackPressedDispatcher.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            assertEquals(listOf("Leave", "Do you want to leave the app?"), LaunchApp.visibleTexts(dialog).take(2))
            LaunchApp.findText(dialog, button)!!.performClick()
        }
        // No keeps the activity running; only Yes finishes it.
        answer("No")
        assertFalse(home.isFinishing)
        answer("Yes")
        assertTrue(home.isFinishing)
    }

    @Test
    fun `without the nursery rhymes tab, back from Search goes Home, and the tabs still reset once the tab is turned on`() {
        // The running config is kept so the override below can hand every other call to it.
        val config = GlobalContext.get().get<RemoteConfig>()
        var discovery = false
        // The remote configuration turns the nursery rhymes tab off.
        loadKoinModules(module(override = true) {
            factory { FeatureFlags(object : RemoteConfig by config {
                // Only the discovery key answers false until the test sets discovery; every other
                // key answers as the real config does.
                override fun isEnabled(key: String) = (key != "feature_flag_discovery" || discovery) && config.isEnabled(key)
            }) }
        })
        // Home is started after the override, so its FeatureFlags sees the tab turned off.
        val home = LaunchApp.start(HomeActivity::class.java)
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        tabs.selectedItemId = R.id.menu_search
        home.onBackPressedDispatcher.onBackPressed()
        // With no nursery rhymes tab, one back press from Search lands straight on Home.
        assertEquals(R.id.menu_home, tabs.selectedItemId)
        // A later fetch turns the tab on while this Home, created without it, shows.
        discovery = true
        // No assertion follows, so the test passes if resetting the tabs with the flag now on does
        // not throw on a Home built without that tab.
        home.resetAllTabs()
    }

    @Test
    fun `Home recreated, as on a rotation, holds each tab once`() {
        val state = Bundle()
        LaunchApp.start(HomeActivity::class.java)
        // A second Home is set up, its state saved, and then run down to destroyed, as before a
        // recreation.
        Robolectric.buildActivity(HomeActivity::class.java).setup().saveInstanceState(state).pause().stop().destroy()
        // Setting up from the saved bundle restores the fragments that were saved, which Home must
        // reuse rather than add again.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup(state).get()
        LaunchApp.settle(home.window.decorView)
        // Tags 1 to 3 name the tab fragments; a tab added twice would show up as a repeated entry
        // in the sorted list.
        assertEquals(listOf("1", "2", "3"), home.supportFragmentManager.fragments.mapNotNull { it.tag }.filter { it in listOf("1", "2", "3") }.sorted())
    }

    @Test
    fun `a first sync that ends while the Nursery rhymes tab shows succeeds and lists the rhymes there`() {
        val home = LaunchApp.start(HomeActivity::class.java)
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = R.id.menu_nursery
        // Gives the tab up to 3000 ms to settle before the sync.
        LaunchApp.settle(home.window.decorView, 3_000)
        // A new user's first sync, a full one, as Home runs it on a background thread.
        val synced = runBlocking { GlobalContext.get().get<GetBooksFromServer>()(GetBooksFromServer.GetBooksFromServerData(true, isFirstSync = true)) }
        LaunchApp.settle(home.window.decorView, 3_000)
        val texts = LaunchApp.visibleTexts(home.window.decorView)
        // Both must hold, so a sync that returns false fails even if the title is already shown.
        assertTrue(texts.toString(), synced && "Hush, Little Cloud" in texts)
    }

    @Test
    fun `Home asks for the notification permission once two stories were read, then not again for two days`() {
        val koin = GlobalContext.get()
        // Onboarding is marked as shown so Home's launch can reach the permission step.
        koin.get<SettingsRepository>().isOnboardingDisplayed = true
        val reads = koin.get<AppUsageCounter>()
        // One read is below the threshold, so the first launch must not ask.
        reads.incrementReadCount()
        // Each call launches a new Home and drains every activity it started, looking for the
        // permission screen.
        fun asks() = generateSequence { shadowOf(LaunchApp.start(HomeActivity::class.java)).nextStartedActivity }
            .any { it.component?.className == NotificationPermissionActivity::class.java.name }
        assertFalse(asks())
        reads.incrementReadCount()
        // With two reads the first launch asks; the second launch right after falls within the
        // two-day wait and does not ask.
        assertEquals(listOf(true, false), listOf(asks(), asks()))
    }

    @Test
    fun `my own story is deleted from Home by a long press, then a tap on the bin`() {
        LaunchApp.start(HomeActivity::class.java).finish()
        val title = LaunchApp.myStory().title
        val home = LaunchApp.start(HomeActivity::class.java)
        // Starts from the title's text view and climbs its parents until one accepts long clicks,
        // which is taken as the book row.
        var row: View? = LaunchApp.findText(home.window.decorView, title)
        while (row != null && !row.isLongClickable) row = row.parent as? View
        row!!.performLongClick()
        // The bin is the row's book_action view, tapped after the long press.
        row.findViewById<View>(R.id.book_action).performClick()
        // Allows up to 5000 ms for the deletion to reach the screen.
        LaunchApp.settle(home.window.decorView, 5_000)
        assertFalse(title in LaunchApp.visibleTexts(home.window.decorView))
        // The database is queried too, so the story must be gone from storage and not only hidden.
        assertTrue(runBlocking { GlobalContext.get().get<GetBooksFromDatabase>()(title) }.none { it.title == title })
    }

    @Test
    fun `My stories' row shows its new books, and goes when its last book is deleted, wherever it stands`() {
        val adapter = BookCategoryAdapter()
        val changes = adapter.changes()
        // setCategories fires none of the range events recorded here, so only the two asserted
        // below appear.
        adapter.setCategories(listOf(BookCategoryData(BookCategory.MINE, listOf(row("a", 0)))))
        // My stories stands at 0 here, so its new book shows as a change at 0.
        adapter.updateMineBooks(listOf(row("b", 0)))
        // My stories now stands second, at 1, after an empty Animals row.
        adapter.setCategories(listOf(BookCategoryData(BookCategory.ANIMALS, emptyList()), BookCategoryData(BookCategory.MINE, listOf(row("b", 0)))))
        // Removing its only book removes the whole row at 1 rather than changing it.
        adapter.removeBook(row("b", 0))
        assertEquals(listOf("changed 0", "removed 1"), changes)
    }

    @Test
    fun `the first launch shows the onboarding's four slides once, and Done closes it`() {
        // Drains the activities Home started and keeps the onboarding one, or null when none was
        // started.
        fun startedOnboarding(home: HomeActivity) = generateSequence { shadowOf(home).nextStartedActivity }
            .firstOrNull { it.component?.className == OnboardingActivity::class.java.name }
        val intent = startedOnboarding(LaunchApp.start(HomeActivity::class.java))!!
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
        val root = onboarding.window.decorView
        // Reads each slide's first visible text and clicks Next on all but the last, so four reads
        // cover four slides.
        val slides = (1..4).map { slide ->
            LaunchApp.visibleTexts(root).first().also { if (slide < 4) LaunchApp.findText(root, "Next")!!.performClick() }
        }
        // Four distinct texts show that each Next moved on to a new slide.
        assertEquals(4, slides.distinct().size)
        LaunchApp.findText(root, "Done")!!.performClick()
        assertTrue(onboarding.isFinishing)
        // Once Done was pressed, a later Home launch must not start the onboarding again.
        assertEquals(null, startedOnboarding(LaunchApp.start(HomeActivity::class.java)))
    }


    companion object {
        // The backend is started and the app pointed at it before Robolectric creates the Application.
        @BeforeClass @JvmStatic
        fun startBackend() = LaunchApp.startBackend()

        /**
         * Stops the backend once, after the last test of the class.
         */
        @AfterClass @JvmStatic
        fun stopBackend() = LaunchApp.stopBackend()
    }
}
