/*
 * Deletes a managed Realm model from the Realm that holds it.
 */
package storage

import io.realm.RealmModel
import io.realm.kotlin.deleteFromRealm

object RealmDeleter {
    fun deleteModel(model: RealmModel) = model.deleteFromRealm()
}
