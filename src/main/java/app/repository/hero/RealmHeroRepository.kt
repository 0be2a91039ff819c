/*
 * Loads non-deleted heroes from Realm through an executor, copies each one out of Realm and
 * returns them newest first.
 */
package app.repository.hero

import app.extensions.createQuery
import app.extensions.notDeleted
import com.bridano.lorvirio.models.database.Hero
import io.realm.Realm
import realm.RealmExecutor
import repository.CustomHeroRepository

class RealmHeroRepository(private val realmExecutor: RealmExecutor) : CustomHeroRepository {

    override fun getAllHeroes(): List<Hero> {
        return realmExecutor.execute { realm ->
            queryHeroes(realm)
        }
    }

    private fun queryHeroes(realm: Realm): List<Hero> {
        return realm.createQuery(Hero::class).notDeleted().findAll().map {
            // copyFromRealm yields unmanaged objects that do not depend on the Realm instance used
            // inside the block.
            realm.copyFromRealm(it)
        }.sortedWith(HeroTimestampComparator())
    }

    private class HeroTimestampComparator : Comparator<Hero> {
        override fun compare(lhs: Hero, rhs: Hero): Int {
            // The arguments are swapped to sort in descending order: timestamps 5 and 9 come out
            // as 9, then 5.
            return compareValues(rhs.timestamp, lhs.timestamp)
        }
    }
}
