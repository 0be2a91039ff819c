package realm

import io.realm.RealmModel

/**
 * Writes models to the default Realm in a transaction that the caller opens and commits. Both save
 * and insert replace a stored model with the same id.
 */
interface RealmHolder {
    fun beginTransaction()
    fun commitTransaction()
    fun save(model: RealmModel)
    fun insert(model: RealmModel)
}
