/*
 * Loads every Param stored in Realm through the RealmExecutor, copying each one out of Realm so
 * the returned list stays usable after the query.
 */
package app.data

import app.extensions.createQuery
import com.bridano.lorvirio.models.database.Param
import io.realm.Realm
import realm.RealmExecutor

class ParamRepository(private val realmExecutor: RealmExecutor) : app.domain.ParamRepository {

    override fun getParams(): List<Param> = realmExecutor.execute { realm -> realm.queryParams() }

    /**
     * No filter is applied, so this is the whole table, or an empty list when none exist.
     */
    private fun Realm.queryParams(): List<Param> {
        return createQuery<Param>()
            .findAll()
            .map { copyFromRealm(it) }
    }
}
