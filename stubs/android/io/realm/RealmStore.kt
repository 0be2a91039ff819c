// Part of the in-memory Realm stand-in (see Realm.kt): the data of one Realm file, kept for the
// life of the process. Objects are stored as instances of the app's model classes, one table per
// class, keyed by the primary key, which is the model's "id" field. Stored ("managed") objects are
// updated in place, so every stored list that holds them sees the new values.
package io.realm

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.IdentityHashMap

internal class RealmStore(var version: Long) {
    val schema = RealmSchema()
    private val tables = HashMap<Class<*>, LinkedHashMap<Any, RealmModel>>()

    /** Undo steps of the write transaction open on the current thread, null outside one. */
    private val transaction = ThreadLocal<MutableList<() -> Unit>?>()

    val isInTransaction get() = transaction.get() != null

    fun begin() {
        check(!isInTransaction) { "The Realm is already in a write transaction." }
        transaction.set(ArrayList())
    }

    fun commit() {
        check(isInTransaction) { "Changes cannot be committed without a write transaction." }
        transaction.set(null)
    }

    fun cancel() {
        val undo = transaction.get() ?: error("Can't cancel a non-existing write transaction.")
        synchronized(this) { undo.asReversed().forEach { it() } }
        transaction.set(null)
    }

    fun <E> all(type: Class<E>): List<E> = synchronized(this) {
        @Suppress("UNCHECKED_CAST")
        tables[type]?.values?.toList().orEmpty() as List<E>
    }

    fun holds(obj: RealmModel) = synchronized(this) { tables[obj.javaClass]?.get(key(obj)) === obj }

    /** Stores [obj] and the objects it links to, replacing the values of those with the same key. */
    fun <E : RealmModel> upsert(obj: E): E = write { undo -> store(obj, undo, IdentityHashMap()) }

    fun delete(obj: RealmModel) = write { undo ->
        val table = tables[obj.javaClass]
        val key = key(obj)
        if (table?.get(key) === obj) {
            table.remove(key)
            undo += { table[key] = obj }
        }
    }

    fun deleteAll(type: Class<*>) = all(type).forEach { delete(it as RealmModel) }

    /** A detached copy of a stored object and of the objects it links to. */
    fun <E : RealmModel> copyOf(obj: E): E = synchronized(this) { copy(obj, IdentityHashMap()) }

    private fun <T> write(block: (MutableList<() -> Unit>) -> T): T {
        val undo = transaction.get()
            ?: throw IllegalStateException("Cannot modify managed objects outside of a write transaction.")
        return synchronized(this) { block(undo) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <E : RealmModel> store(obj: E, undo: MutableList<() -> Unit>, done: IdentityHashMap<Any, Any>): E {
        done[obj]?.let { return it as E }
        val table = tables.getOrPut(obj.javaClass) { LinkedHashMap() }
        val key = key(obj)
        val stored = table[key] as E?
        if (stored == null) {
            val created = newInstance(obj.javaClass)
            table[key] = created
            undo += { table.remove(key) }
            done[obj] = created
            return assign(created, obj) { store(it, undo, done) }
        }
        val before = fieldsOf(stored.javaClass).values.map { it.get(stored) }
        undo += { fieldsOf(stored.javaClass).values.forEachIndexed { i, field -> field.set(stored, before[i]) } }
        done[obj] = stored
        return assign(stored, obj) { store(it, undo, done) }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <E : RealmModel> copy(obj: E, done: IdentityHashMap<Any, Any>): E {
        done[obj]?.let { return it as E }
        val copied = newInstance(obj.javaClass)
        done[obj] = copied
        return assign(copied, obj) { copy(it, done) }
    }

    /** Sets every field of [target] from [source], linked objects mapped through [link]. */
    private fun <E : Any> assign(target: E, source: E, link: (RealmModel) -> RealmModel): E {
        for (field in fieldsOf(source.javaClass).values) {
            field.set(target, when (val value = field.get(source)) {
                is RealmModel -> link(value)
                is RealmList<*> -> value.mapTo(RealmList<Any?>()) { if (it is RealmModel) link(it) else it }
                else -> value
            })
        }
        return target
    }

    companion object {
        private val fieldCache = HashMap<Class<*>, Map<String, Field>>()

        fun fieldsOf(type: Class<*>): Map<String, Field> = synchronized(fieldCache) {
            fieldCache.getOrPut(type) {
                generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
                    .flatMap { it.declaredFields.asSequence() }
                    .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
                    .onEach { it.isAccessible = true }
                    .associateBy { it.name }
            }
        }

        /** The value of a field, as a query names it. */
        fun read(obj: Any, fieldName: String): Any? = (fieldsOf(obj.javaClass)[fieldName]
            ?: throw IllegalArgumentException("Invalid query: field '$fieldName' not found in class '${obj.javaClass.simpleName}'."))
            .get(obj)

        /** The primary key: the "id" field; an object of a class without one is its own key. */
        fun key(obj: Any): Any = fieldsOf(obj.javaClass)["id"]?.get(obj) ?: obj

        private fun <E> newInstance(type: Class<E>): E =
            type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }
}
