package app.di

import org.koin.core.component.KoinComponent
import service.DefaultService

/**
 * Both services are separate instances, created once when ProviderModule is first accessed.
 */
object ProviderModule : KoinComponent {
    val defaultService = DefaultService()
    val cachedService = DefaultService()
}
