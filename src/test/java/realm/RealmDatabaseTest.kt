/*
 * Checks the Realm-backed book repository, model resolver, hero repository and query helpers on a
 * store that RealmInitializer opens before each test. Fixtures are written through the holder, one
 * transaction per save call, and read through the executor. The migration test also starts Koin
 * with real shared preferences, so the initializer's migration can change settings and a sync
 * tracker. It stops Koin in finally.
 */
package realm

import android.app.Application
import app.data.BookRepository
import app.data.RealmModelResolver
import app.repository.hero.RealmHeroRepository
import app.extensions.createQuery
import app.extensions.deleteAllAndCount
import app.extensions.equalToIfNotNull
import app.extensions.equalToString
import app.extensions.inStrings
import app.extensions.isNull
import app.extensions.toRealmList
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Hero
import com.bridano.lorvirio.models.database.Page
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.Provider
import io.realm.Case
import io.realm.Realm
import io.realm.RealmConfiguration
import app.book.sync.SharedPrefsExecutionTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import settings2.PreferencesRepository
import settings2.SettingsRepository
import time.Chronometer
import time.SystemChronometer
import java.util.Date
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealmDatabaseTest {
    /**
     * Reads go through the executor's realm blocks; writes go through the holder's explicit
     * transactions.
     */
    private val executor = RealmExecutorImpl()
    private val holder = RealmHolderImpl()

    @Before
    fun openRealm() = RealmInitializer.initialize(RuntimeEnvironment.getApplication())

    /**
     * Writes every given model inside one transaction, committed together.
     */
    private fun save(vararg models: io.realm.RealmModel) {
        holder.beginTransaction()
        models.forEach(holder::save)
        holder.commitTransaction()
    }

    /**
     * Makes one page per given index with id "<id>-<index>", in the given order: l1 with 2, 0, 1
     * stores l1-2, l1-0, l1-1.
     */
    private fun localization(id: String, bookId: String, language: Language, vararg pageIndexes: Int) = BookLocalization().apply {
        this.id = id
        this.bookId = bookId
        this.language = language.rawValue
        pages = pageIndexes.map { index -> Page().apply { this.id = "$id-$index"; bookLocalizationId = id; pageIndex = index } }.toRealmList()
    }

    private fun book(id: String, type: BookType, vararg localizations: BookLocalization) = Book().apply {
        this.id = id
        this.type = type.rawValue
        bookLocalizations = localizations.toList().toRealmList()
    }

    @Test
    fun booksAreSavedAndReadWithTheirLocalizationsAndPages() {
        save(
            book("b1", BookType.STORY, localization("l1", "b1", Language.EN, 2, 0, 1), localization("l2", "b1", Language.FR)),
            book("b2", BookType.NURSERY_RHYME, localization("l3", "b2", Language.EN)),
        )
        // A second save of the same id replaces the book instead of adding one.
        save(book("b2", BookType.STORY, localization("l3", "b2", Language.EN)))
        val repository = BookRepository(executor, object : Provider<Language> { override fun get() = Language.EN })

        // b2 was saved again as a STORY, so both books are stories and no nursery rhyme is left.
        assertEquals(listOf("b1", "b2"), repository.getBooksByType(BookType.STORY).map { it.id })
        assertEquals(emptyList<Book>(), repository.getBooksByType(BookType.NURSERY_RHYME))
        // A null type applies no type filter.
        assertEquals(2, repository.getBooksByType(null).size)
        assertEquals(listOf("l1", "l2"), repository.getLocalizations("b1").map { it.id })
        // Pages stored as 2, 0, 1 come back ordered by index.
        assertEquals(listOf("l1-0", "l1-1", "l1-2"), repository.getPages("l1").map { it.id })
        // Three localizations exist; the expected 2 is the English ones, l1 and l3, under the EN
        // provider.
        assertEquals(2, repository.getLocalizationCount())
        assertEquals(listOf("l1", "l2"), repository.getBooksByType(BookType.STORY).first().bookLocalizations.map { it.id })
    }

    @Test
    fun resolverReturnsDetachedCopiesAndNullForUnknownIds() {
        save(book("b1", BookType.STORY))
        val resolver = RealmModelResolver(executor)

        assertNull(resolver.getBook(null))
        assertNull(resolver.getBook("nope"))
        // Changing the returned copy must not reach the store: the next lookup still reads STORY.
        resolver.getBook("b1")!!.type = BookType.NURSERY_RHYME.rawValue
        assertEquals(BookType.STORY.rawValue, resolver.getBook("b1")!!.type)
    }

    @Test
    fun deletedHeroesAreLeftOutAndTheNewestComesFirst() {
        fun hero(id: String, time: Long, deleted: Boolean = false) = Hero().apply { this.id = id; timestamp = Date(time); setDeleted(deleted) }
        save(hero("old", 1), hero("new", 3), hero("gone", 2, deleted = true))

        // gone is deleted and left out; new, at 3 ms, comes before old, at 1 ms.
        assertEquals(listOf("new", "old"), RealmHeroRepository(executor).getAllHeroes().map { it.id })
    }

    @Test
    fun queryHelpersFilterOnTheNamedFields() {
        save(localization("l1", "Book", Language.EN), localization("l2", "book", Language.FR), localization("l3", "other", Language.EN).apply { quizId = "q" })

        executor.execute { realm ->
            fun ids(query: io.realm.RealmQuery<BookLocalization>) = query.findAll().map { it.id }
            // A case-insensitive match of BOOK finds Book and book but not other.
            assertEquals(listOf("l1", "l2"), ids(realm.createQuery<BookLocalization>().equalToString(BookLocalization::bookId, "BOOK", Case.INSENSITIVE)))
            // Results follow the stored order, l2 before l3, whatever the order of the given list.
            assertEquals(listOf("l2", "l3"), ids(realm.createQuery<BookLocalization>().inStrings(BookLocalization::id, listOf("l3", "l2"))))
            // Only l3 was given a quizId.
            assertEquals(listOf("l1", "l2"), ids(realm.createQuery<BookLocalization>().isNull(BookLocalization::quizId)))
            // A null value adds no language condition, so all three match.
            assertEquals(3, ids(realm.createQuery<BookLocalization>().equalToIfNotNull(BookLocalization::language, null)).size)
            // Deletion needs a write transaction; the count returned is the rows removed, here l1
            // and l3.
            realm.executeTransaction {
                assertEquals(2, realm.createQuery<BookLocalization>().inStrings(BookLocalization::id, listOf("l1", "l3")).deleteAllAndCount())
            }
            assertEquals(listOf("l2"), ids(realm.createQuery<BookLocalization>()))
        }
    }

    @Test
    fun anOlderStoreIsMigratedFromItsOwnVersionOnce() {
        val preferences = RuntimeEnvironment.getApplication().getSharedPreferences("test", 0)
        val settings = PreferencesRepository(preferences)
        // Registers the chronometer, settings and preferences in Koin before the tracker is
        // created and the store is initialized.
        startKoin { modules(module { factory<Chronometer> { SystemChronometer() }; single<SettingsRepository> { settings }; single { preferences } }) }
        try {
            // Marks the books sync as just run, with a one-hour interval, before the store is
            // migrated.
            val booksSync = SharedPrefsExecutionTracker.create("get-books-from-server", 3_600_000L)
            booksSync.recordExecution(true, Date())
            // Opens the store at schema version 6 and saves a book there, giving the older store
            // to migrate.
            Realm.setDefaultConfiguration(RealmConfiguration.Builder().schemaVersion(6).build())
            save(book("b1", BookType.STORY))

            // From version 6 the contributor migration runs: it asks for a full sync and a new book sync.
            RealmInitializer.initialize(RuntimeEnvironment.getApplication())
            assertEquals("b1", RealmModelResolver(executor).getBook("b1")?.id)
            assertTrue(settings.shouldForceFullSync)
            assertTrue(booksSync.canExecute(Date()))

            // Clearing the flag and initializing again checks that the migration does not run a
            // second time.
            settings.shouldForceFullSync = false
            RealmInitializer.initialize(RuntimeEnvironment.getApplication())
            // An empty block opens the store once more before the flag is read.
            executor.execute { }
            assertFalse(settings.shouldForceFullSync)
        } finally {
            // Koin is global, and starting it while it runs throws, so it is stopped even when an
            // assertion fails.
            stopKoin()
        }
    }
}
