/*
 * Holds two separate MemoryCache instances, created when the object first loads.
 */
package app.di

import org.koin.core.component.KoinComponent
import service.MemoryCache

object ProviderModule : KoinComponent {
    val defaultService = MemoryCache()
    val cachedService = MemoryCache()
}
