/*
 * Collects definitions from modules into a map keyed by the string form of each scope set's key,
 * and keeps instances in a separate map. Both maps are concurrent, and definitions() returns a
 * live view of the stored values.
 */
package di.registry

import java.util.concurrent.ConcurrentHashMap

class ModuleRegistry {

    private val definitions : MutableMap<String, h9.b_2> = ConcurrentHashMap()
    private val instances : MutableMap<String, h9.a_2> = ConcurrentHashMap()

    fun definitions() : Collection<h9.b_2> = definitions.values

    fun loadModules(modules: Iterable<d9.a_2>) = modules.forEach(::loadModule)

    private fun loadModule(module: d9.a_2) = module.c().forEach(::registerScopeSet)

    private fun registerScopeSet(scopeSet: j9.b_2) {

        val key = scopeSet.c().toString()

        val existing = definitions[key]

        // The first set stored under a key becomes the entry; later sets with the same key are
        // merged into it with addAll rather than replacing it.
        when {
            existing == null -> definitions[key] = scopeSet.a()
            else -> existing.a().addAll(scopeSet.b())
        }

    }

    private fun registerInstance(instance: h9.a_2) {
        // A second instance with the same key overwrites the first.
        instances[instance.f()] = instance
    }

    fun registerKoin(koin: Y8.a_2) = registerInstance(koin.b())

}
