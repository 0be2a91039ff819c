// Stand-in for Realm Java's io.realm.RealmResults: the stored objects a RealmQuery found.
package io.realm

class RealmResults<E : RealmModel> internal constructor(private val realm: Realm, found: List<E>) : AbstractList<E>() {
    private val items = found.toMutableList()

    override val size get() = items.size

    override fun get(index: Int) = items[index]

    /** Deletes every object found from the Realm; false when there was none. */
    fun deleteAllFromRealm(): Boolean {
        if (items.isEmpty()) return false
        items.forEach { realm.store.delete(it) }
        items.clear()
        return true
    }
}
