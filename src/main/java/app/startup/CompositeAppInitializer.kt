/*
 * Runs several AppInitializers as one, in list order, so a group of startup steps acts as a single
 * initializer.
 */
package app.startup

import android.app.Application

class CompositeAppInitializer(private val initializers: List<AppInitializer>) : AppInitializer {

    constructor(vararg initializers: AppInitializer) : this(initializers.toList())

    override fun initialize(application: Application) {
        // An exception from one initializer skips all later ones.
        initializers.forEach { it.initialize(application) }
    }
}
