package app.di2

import realm.RealmHolder
import realm.RealmHolderImpl
import app.book.sync.BookSyncManager
import app.book.sync.SyncListener
import app.data.RealmModelResolver
import app.di.ProviderModule
import app.domain.BookRepository
import app.domain.ModelResolver
import app.domain.ParamRepository
import app.repository.hero.CachedHeroRepository
import app.repository.hero.RealmHeroRepository
import app.repository.theme.CachedThemeRepository
import app.repository.theme.RealmThemeRepository
import app.repository.theme.SeasonalThemeRepository
import app.repository.theme.SortedThemeRepository
import christmas.ChristmasModePredicateImpl
import com.bridano.lorvirio.providers.LanguageProvider
import org.koin.core.module.Module
import realm.RealmExecutor
import realm.RealmExecutorImpl
import repository.CustomHeroRepository
import repository.ThemeRepository
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Each SyncListener request returns the same shared composite, the one the screens register their
 * callbacks with. listeners.AudioDownloadListener is the listener of the audio downloads, which ignores events.
 */
val domainModule: Module = module {
    defineModule()
}

private fun Module.defineModule() {
    single<RealmHolder> { createRealmHolder(this) }

    single<listeners.AudioDownloadListener> { createAudioDownloadListener(this) }

    // A single, so the use cases notify the composite the screens registered with.
    single<BookSyncManager> { createBookSyncManager(this) }

    // This is a single, so the composite is resolved once and then reused by every SyncListener
    // consumer.
    single<SyncListener> { resolveComposite(this) }

    // The Realm data the use cases and screens read; the cached repositories share the cache that
    // saving or deleting a hero and a premium change clear.
    single<RealmExecutor> { RealmExecutorImpl() }
    factory<ModelResolver> { RealmModelResolver(get()) }
    factory<BookRepository> { app.data.BookRepository(get(), get<LanguageProvider>()) }
    factory<ParamRepository> { app.data.ParamRepository(get()) }
    factory { RealmThemeRepository(get(), get(), get()) }
    factory<ThemeRepository> {
        CachedThemeRepository(ProviderModule.cachedService, SeasonalThemeRepository(SortedThemeRepository(get<RealmThemeRepository>()), get(), get<ChristmasModePredicateImpl>()))
    }
    factory<CustomHeroRepository> { CachedHeroRepository(ProviderModule.cachedService, RealmHeroRepository(get())) }
}

private fun createRealmHolder(scope: Scope): RealmHolder = RealmHolderImpl()

private fun createAudioDownloadListener(scope: Scope): listeners.AudioDownloadListener = object : listeners.AudioDownloadListener {}

private fun createBookSyncManager(scope: Scope): BookSyncManager =
    BookSyncManager()

private fun resolveComposite(scope: Scope): SyncListener =
    scope.get<BookSyncManager>()
