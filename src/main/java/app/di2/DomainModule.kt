package app.di2

import realm.RealmHolder
import realm.RealmHolderImpl
import app.book.sync.BookSyncManager as CompositeSyncListener
import listeners.SyncListener as DefaultSyncListener
import app.book.sync.SyncListener
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Each SyncListener request returns the same shared composite, the one the screens register their
 * callbacks with. DefaultSyncListener is the listener of the audio downloads, which ignores events.
 */
val domainModule: Module = module {
    defineModule()
}

private fun Module.defineModule() {
    val realmHolderDefinition = { scope: Scope, _: DefinitionParameters ->
        createService(scope)
    }
    single<RealmHolder>(definition = realmHolderDefinition)

    val defaultSyncListenerDefinition = { scope: Scope, _: DefinitionParameters ->
        createHelper(scope)
    }
    single<DefaultSyncListener>(definition = defaultSyncListenerDefinition)

    val compositeSyncListenerDefinition = { scope: Scope, _: DefinitionParameters ->
        createComposite(scope)
    }
    // A single, so the use cases notify the composite the screens registered with.
    single<CompositeSyncListener>(definition = compositeSyncListenerDefinition)

    val syncListenerDefinition = { scope: Scope, _: DefinitionParameters ->
        resolveComposite(scope)
    }
    // This is a single, so the composite is resolved once and then reused by every SyncListener
    // consumer.
    single<SyncListener>(definition = syncListenerDefinition)
}

private fun createService(scope: Scope): RealmHolder = RealmHolderImpl()

private fun createHelper(scope: Scope): DefaultSyncListener = object : DefaultSyncListener {}

private fun createComposite(scope: Scope): CompositeSyncListener =
    CompositeSyncListener()

private fun resolveComposite(scope: Scope): SyncListener =
    scope.get(CompositeSyncListener::class, null, null) as SyncListener
