package caching

import kotlin.reflect.KClass

/**
 * Keeps lists of objects under a key, for the cached repositories: get gives null when nothing is
 * kept under the key, so an empty list stays cached.
 */
interface Cache {
    fun <T : Any> get(key: String, type: KClass<T>): List<T>?
    fun <T : Any> put(key: String, type: KClass<T>, objects: List<T>)
    fun clear()
}
