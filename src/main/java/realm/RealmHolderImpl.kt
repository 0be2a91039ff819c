/*
 * Wraps the default Realm's transaction calls and model writes; Realm accepts writes only inside a
 * transaction, so callers begin one before save or insert.
 */
package realm

import io.realm.Realm
import io.realm.RealmModel

class RealmHolderImpl : RealmHolder {
    /**
     * A getter, so every call asks Realm for the default instance at that moment.
     */
    private val realm get() = Realm.getDefaultInstance()

    override fun beginTransaction() = realm.beginTransaction()

    override fun commitTransaction() = realm.commitTransaction()

    override fun cancelTransaction() {
        realm.let { if (it.isInTransaction) it.cancelTransaction() }
    }

    override fun save(model: RealmModel) {
        realm.copyToRealmOrUpdate(model)
    }

    override fun insert(model: RealmModel) = realm.insertOrUpdate(model)
}
