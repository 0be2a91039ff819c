package app.di2

import app.realm.RealmHolder
import app.realm.RealmHolderImpl
import app.sync.CompositeSyncListener
import app.sync.DefaultSyncListener
import app.sync.SyncListener
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import scope.Scope
import org.koin.dsl.module

/**
 * Each SyncListener request returns the same shared composite, while a direct
 * CompositeSyncListener request builds a new one around the same DefaultSyncListener.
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
    // This is a factory, but every instance wraps the single DefaultSyncListener, so all
    // composites share one inner listener.
    factory<CompositeSyncListener>(definition = compositeSyncListenerDefinition)

    val syncListenerDefinition = { scope: Scope, _: DefinitionParameters ->
        resolveComposite(scope)
    }
    // This is a single, so the composite is resolved once and then reused by every SyncListener
    // consumer.
    single<SyncListener>(definition = syncListenerDefinition)
}

private fun createService(scope: Scope): RealmHolder = RealmHolderImpl()

private fun createHelper(scope: Scope): DefaultSyncListener = DefaultSyncListener()

private fun createComposite(scope: Scope): CompositeSyncListener =
    CompositeSyncListener(scope.get(DefaultSyncListener::class, null, null) as SyncListener)

private fun resolveComposite(scope: Scope): SyncListener =
    scope.get(CompositeSyncListener::class, null, null) as SyncListener
