/*
 * Caches each KClass's JVM binary name, for example a.Outer$Inner, and computes it on first
 * lookup.
 */
package app.reflect

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

private val fullNameCache = ConcurrentHashMap<KClass<*>, String>()

fun KClass<*>.getFullName(): String {
    return fullNameCache[this]
        ?: computeFullName()
}

private fun KClass<*>.computeFullName(): String {
    return java.name.also {
        fullNameCache[this] = it
    }
}
