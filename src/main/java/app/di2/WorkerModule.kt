package app.di2

import app.di.AnalyticsModule
import billing.BillingManager
import dispatchers.AppDispatchers
import app.mapper.ThrowableMessageMapper
import app.purchase2.DefaultPurchaseClient
import app.purchase2.PurchaseClient
import settings2.SettingsRepository
import app.subscription.SubscriptionRepository
import logging.Logger
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module

val workerModule: Module = module {
    // The type is inferred from createSyncService, so this registers PurchaseClient, not
    // DefaultPurchaseClient. With override = false, a second PurchaseClient definition fails on
    // load. The same client answers BillingManager requests.
    factory(override = false) {
        createSyncService(this)
    } bind BillingManager::class
}

/**
 * AppDispatchers.io() and AnalyticsModule.appLifecycleLog are read again for each new client.
 */
private fun createSyncService(scope: Scope): PurchaseClient = DefaultPurchaseClient(
    scope.get<SettingsRepository>(null, null),
    scope.get<SubscriptionRepository>(null, null),
    scope.get<Logger>(null, null),
    AnalyticsModule.appLifecycleLog,
    scope.get(ThrowableMessageMapper::class, null, null),
    AppDispatchers.io()
)
