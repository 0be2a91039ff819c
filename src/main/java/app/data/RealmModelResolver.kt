/*
 * Looks up single Realm models by string id for the domain ModelResolver. Each getter passes its
 * class to findById, which fixes the key to IdentifiableModel::id and delegates to
 * findByPrimaryKey. That helper runs a where query inside one executor call and returns a detached
 * copy of the first match.
 */
package app.data

import app.extensions.equalToString
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Contributor
import com.bridano.lorvirio.models.database.Hero
import com.bridano.lorvirio.models.database.IdentifiableModel
import com.bridano.lorvirio.models.database.MagicianTheme
import io.realm.RealmModel
import realm.RealmExecutor
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class RealmModelResolver(
    private val realmExecutor: RealmExecutor
) : app.domain.ModelResolver {

    override fun getBook(id: String?): Book? = realmExecutor.findById(Book::class, id)

    override fun getMagicianTheme(id: String?): MagicianTheme? = realmExecutor.findById(MagicianTheme::class, id)

    override fun getHero(id: String?): Hero? = realmExecutor.findById(Hero::class, id)

    override fun getContributor(id: String?): Contributor? = realmExecutor.findById(Contributor::class, id)

    override fun getBookLocalization(id: String?): BookLocalization? = realmExecutor.findById(BookLocalization::class, id)

    private fun <T : IdentifiableModel> RealmExecutor.findById(type: KClass<T>, id: String?) = findByPrimaryKey(type, id, IdentifiableModel::id)

    private fun <T : RealmModel> RealmExecutor.findByPrimaryKey(type: KClass<T>, id: String?, primaryKey: KProperty<String>): T? {
        // A null id returns null at once, without running anything on the executor.
        if (id == null) return null
        // Yields null when no object has the id; findFirst keeps only the first match, so
        // duplicate ids go unnoticed.
        return execute { realm ->
            realm
                .where(type.java)
                .equalToString(primaryKey, id)
                .findFirst()
                ?.let { realm.copyFromRealm(it) }
        }
    }

}
