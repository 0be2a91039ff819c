/*
 * Binds the app's provider classes in Koin, mostly as factories, so each injection gets a fresh
 * instance; remote config is the only shared instance, and it is created lazily. Most constructor
 * arguments are resolved by type from the loaded modules, so a provider can be built only when its
 * dependencies are registered somewhere.
 */
package app.di2

import app.subscription.SubscriptionRepository

import android.content.Context
import android.content.res.Resources

import com.bridano.lorvirio.providers.AdUnitIdProvider
import com.bridano.lorvirio.providers.ApiBaseUrlProvider
import com.bridano.lorvirio.providers.AndroidIdProvider
import com.bridano.lorvirio.providers.ColorLabelsProvider
import com.bridano.lorvirio.providers.DisplayLanguageNameProvider
import com.bridano.lorvirio.providers.DownloadsPathProvider
import com.bridano.lorvirio.providers.LanguageCodeProvider
import com.bridano.lorvirio.providers.LanguageProvider
import com.bridano.lorvirio.providers.LanguageTagProvider
import com.bridano.lorvirio.providers.LocaleResourcesProvider
import com.bridano.lorvirio.providers.MatchingOfferProvider
import com.bridano.lorvirio.providers.PackageNameProvider
import com.bridano.lorvirio.providers.PlayStoreUrlProvider
import com.bridano.lorvirio.providers.RealmFileProvider
import com.bridano.lorvirio.providers.RemoteConfigProvider
import com.bridano.lorvirio.providers.BackgroundMusicResProvider
import com.bridano.lorvirio.providers.BackgroundMusicNamesProvider
import com.bridano.lorvirio.providers.VersionCodeProvider
import com.bridano.lorvirio.providers.VolumePercentProvider

import logging.Logger

import org.koin.dsl.module

import settings2.SettingsRepository

import time.DateTimeProvider
import time.DateTimeProviderImpl
import christmas.ChristmasModePredicateImpl

private val providersModule = module {
    // PromptDeciderImpl in the preferences module gets its DateTimeProvider from this binding.
    factory<DateTimeProvider> { DateTimeProviderImpl() }
    factory<ApiBaseUrlProvider> { ApiBaseUrlProvider(get()) }
    factory<BackgroundMusicResProvider> {
        BackgroundMusicResProvider(get())
    }
    factory<BackgroundMusicNamesProvider> {
        // The second argument asks for the concrete ChristmasModePredicateImpl class, so a
        // definition registered under that exact type is needed, not one registered under an
        // interface.
        BackgroundMusicNamesProvider(get(), get<ChristmasModePredicateImpl>())
    }
    factory<LanguageProvider> {
        LanguageProvider()
    }
    factory<DisplayLanguageNameProvider> {
        DisplayLanguageNameProvider(get())
    }
    factory<LanguageCodeProvider> {
        // This resolves through the LanguageProvider factory just above, so each
        // LanguageCodeProvider receives its own new LanguageProvider.
        LanguageCodeProvider(get<LanguageProvider>())
    }

    factory<LanguageTagProvider> {
        LanguageTagProvider(get<Resources>())
    }

    factory<ColorLabelsProvider> { ColorLabelsProvider(get()) }

    factory<AdUnitIdProvider> { AdUnitIdProvider(get()) }

    factory<MatchingOfferProvider> {
        // Combines settings, subscription and logging dependencies; because this is a factory,
        // nothing the provider holds is shared between injections.
        MatchingOfferProvider(
            get<SettingsRepository>(),
            get<SubscriptionRepository>(),
            get<Logger>()
        )
    }

    factory<DownloadsPathProvider> { DownloadsPathProvider() }
    factory<RealmFileProvider> { RealmFileProvider() }
    factory<PackageNameProvider> { PackageNameProvider() }
    factory<VersionCodeProvider> { VersionCodeProvider() }

    factory<LocaleResourcesProvider> {
        LocaleResourcesProvider(get())
    }

    factory<VolumePercentProvider> { VolumePercentProvider(get()) }

    factory<AndroidIdProvider> { AndroidIdProvider(get()) }

    // One instance is shared across the container and built on first request rather than at Koin
    // startup, because createdAtStart is false.
    single<RemoteConfigProvider>(createdAtStart = false) {
        RemoteConfigProvider(get())
    }

    factory<PlayStoreUrlProvider> {
        PlayStoreUrlProvider(get<Context>())
    }
}

fun getProvidersModule() = providersModule
