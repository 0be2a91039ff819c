/*
 * Binds ResourcesWrapper to a new ResourcesWrapperImpl around the container's Resources on each
 * injection.
 */
package app.di2

import resources.ResourcesWrapper
import resources.ResourcesWrapperImpl

import android.content.res.Resources

import org.koin.dsl.module

private val resourcesModule = module {
    factory<ResourcesWrapper> { ResourcesWrapperImpl(get<Resources>()) }
}

fun getResourcesModule() = resourcesModule
