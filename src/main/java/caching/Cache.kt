package caching

import kotlin.reflect.KClass

/** Lists of objects kept under a key and their type until cleared. */
interface Cache {
    fun <T : Any> get(key: String, type: KClass<T>): List<T>?
    fun <T : Any> put(key: String, type: KClass<T>, objects: List<T>)
    fun clear()
}
