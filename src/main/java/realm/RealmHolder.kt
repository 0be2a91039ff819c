package realm

import io.realm.RealmModel

/**
 * Writes models to the default Realm in a transaction that the caller opens and commits, or cancels
 * when a write fails. Both save and insert replace a stored model with the same id.
 */
interface RealmHolder {
    fun beginTransaction()
    fun commitTransaction()
    /** Cancels the write transaction open on this thread, if there is one. */
    fun cancelTransaction()
    fun save(model: RealmModel)
    fun insert(model: RealmModel)
}
