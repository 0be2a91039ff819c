// Stand-in for Realm's Kotlin extensions (io.realm.kotlin, realm-android-kotlin-extensions):
// the reified where() and deleteFromRealm() on a stored object. See io/realm/Realm.kt.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = where(T::class.java)

fun RealmModel.deleteFromRealm() {
    val store = requireNotNull(Realm.storeOf(this)) { "Object not managed by Realm, so it cannot be removed." }
    store.delete(this)
}
