package app.viewmodel

import app.viewmodel.CreationExtras.Key

/**
 * Mutable [CreationExtras] implementation.
 *
 * To ease key/value pair registration via [set] the ability to provide an initial list of elements is provided
 */
class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyExtras) : CreationExtras() {

    init {
        // Copies the initial entries once. Later changes to initialExtras are not reflected here.
        entries.putAll(initialExtras.entries)
    }

    override fun <T : Any> get(key: Key<T>): T? {
        // Returns null when the key is absent.
        return entries[key] as? T
    }

    operator fun <T : Any> set(key: Key<T>, t: T) {
        entries[key] = t
    }
}
