// Stand-in for Realm Java's io.realm.RealmQuery: conditions on the named fields of a model class,
// read from the stored objects by reflection, all of which must hold (groups bracket conditions).
package io.realm

class RealmQuery<E : RealmModel> internal constructor(private val realm: Realm, private val clazz: Class<E>) {
    private val conditions = ArrayList<(E) -> Boolean>()
    private var openGroups = 0

    private fun where(fieldName: String, test: (Any?) -> Boolean) =
        apply { conditions += { test(RealmStore.read(it, fieldName)) } }

    fun equalTo(fieldName: String, value: Int?) = where(fieldName) { it == value }

    fun equalTo(fieldName: String, value: Boolean?) = where(fieldName) { it == value }

    fun equalTo(fieldName: String, value: String?, casing: Case) = where(fieldName) {
        if (casing == Case.SENSITIVE) it == value else (it as String?).equals(value, ignoreCase = true)
    }

    fun `in`(fieldName: String, values: Array<out String?>) = where(fieldName) { it in values }

    fun `in`(fieldName: String, values: Array<out Int?>) = where(fieldName) { it in values }

    fun isNull(fieldName: String) = where(fieldName) { it == null }

    fun beginGroup() = apply { openGroups++ }

    fun endGroup() = apply {
        check(openGroups > 0) { "Missing left parenthesis ('beginGroup')" }
        openGroups--
    }

    fun findAll(): RealmResults<E> {
        check(openGroups == 0) { "Missing right parenthesis ('endGroup')" }
        // A snapshot, unlike Realm's live, self-updating RealmResults; a bad field name throws
        // only here, when objects are stored, whereas Realm rejects it as the condition is added.
        return RealmResults(realm, realm.store.all(clazz).filter { obj -> conditions.all { it(obj) } })
    }

    fun findFirst(): E? = findAll().firstOrNull()

    fun count(): Long = findAll().size.toLong()
}
