package service

import caching.Cache
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** An in-memory cache; ProviderModule holds the app's two (default and cached). */
class MemoryCache : Cache {
    private val entries = ConcurrentHashMap<Pair<String, KClass<*>>, List<Any>>()

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> get(key: String, type: KClass<T>) = entries[key to type] as List<T>?

    override fun <T : Any> put(key: String, type: KClass<T>, objects: List<T>) {
        entries[key to type] = objects
    }

    override fun clear() = entries.clear()
}
