/*
 * Reads books, their localizations, pages and audio voices from Realm, with one RealmExecutor
 * execute call per public method. Each public method hands a private Realm extension query to the
 * executor. Each query is built with the app.extensions helpers, and every match is copied out
 * with copyFromRealm so callers get detached objects. The localization count is the only query
 * that depends on state outside its arguments, namely the language currently supplied by
 * appLanguageProvider.
 */
package app.data

import app.extensions.createQuery
import app.extensions.equalToIfNotNull
import app.extensions.equalToInt
import app.extensions.equalToString
import com.bridano.lorvirio.models.database.AudioVoice
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Page
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.models.enums.Language
import com.bridano.lorvirio.providers.Provider
import io.realm.Realm
import realm.RealmExecutor

class BookRepository(private val realmExecutor: RealmExecutor, private val appLanguageProvider: Provider<Language>) : app.domain.BookRepository {

    /**
     * Results are copied out of Realm, so they stay readable after the Realm closes.
     */
    override fun getBooksByType(type: BookType?): List<Book> = realmExecutor.execute { realm -> realm.queryBooksByType(type) }

    override fun getAudioVoice(bookLocalizationId: String): AudioVoice? = realmExecutor.execute { realm ->
        realm.queryAudioVoice(bookLocalizationId)
    }

    override fun getLocalizations(bookId: String): List<BookLocalization> = realmExecutor.execute { realm ->
        realm.queryLocalizations(bookId)
    }

    override fun getPages(bookLocalizationId: String): List<Page> = realmExecutor.execute { realm ->
        realm.queryPages(bookLocalizationId)
    }

    /**
     * The app language is read on each call, so the count follows whatever language is current;
     * Realm's long count is narrowed to Int.
     */
    override fun getLocalizationCount(): Int = realmExecutor.execute { realm -> realm.countLocalizations(this) }

    /**
     * findFirst keeps only one match and yields null when the localization has no voice, so no
     * copy is made.
     */
    private fun Realm.queryAudioVoice(bookLocalizationId: String) = createQuery<AudioVoice>()
        .equalToString(AudioVoice::bookLocalizationId, bookLocalizationId)
        .findFirst()
        ?.let { copyFromRealm(it) }

    private fun Realm.queryLocalizations(bookId: String): List<BookLocalization> = createQuery<BookLocalization>()
        .equalToString(BookLocalization::bookId, bookId)
        .findAll()
        .map { copyFromRealm(it) }

    private fun Realm.countLocalizations(repository: BookRepository) = createQuery<BookLocalization>()
        .equalToInt(BookLocalization::language, (repository.appLanguageProvider.get().rawValue))
        .count()
        .toInt()

    private fun Realm.queryBooksByType(type: BookType?): List<Book> = createQuery<Book>()
        .equalToIfNotNull(Book::type, type?.rawValue)
        .findAll()
        .map { copyFromRealm(it) }

    /**
     * The query itself applies no order, so the detached copies are sorted afterwards and come
     * back ascending by pageIndex.
     */
    private fun Realm.queryPages(bookLocalizationId: String): List<Page> = createQuery<Page>()
        .equalToString(Page::bookLocalizationId, bookLocalizationId).findAll()
        .map { copyFromRealm(it) }
        .sortedWith(PageIndexComparator())
}
