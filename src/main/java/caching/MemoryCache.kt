package caching

import kotlin.reflect.KClass

/**
 * The [Cache] kept in memory for the life of the process. A list is kept under its key and type,
 * so the same key under another type reads as empty.
 */
class MemoryCache : Cache {
    private val entries = mutableMapOf<Pair<String, KClass<*>>, List<Any>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    override fun <T : Any> get(key: String, type: KClass<T>): List<T>? = entries[key to type] as List<T>?

    @Synchronized
    override fun <T : Any> put(key: String, type: KClass<T>, objects: List<T>) {
        entries[key to type] = objects.toList()
    }

    @Synchronized
    override fun clear() = entries.clear()
}
