/*
 * Wires fifteen types into a Koin module as factory definitions. Each registration passes the
 * resolving Scope and the DefinitionParameters to a private creator function. That creator
 * resolves the constructor's dependencies with scope.get at lookup time; no creator reads the
 * parameters. Because resolution is lazy, the order of definitions and creators does not matter,
 * but a lookup throws if no loaded module provides a requested dependency type. Only
 * OfferRepository is both registered here and consumed by another creator here, through
 * PurchaseTracker.
 */
package app.di2

import decider.AppDecider
import app.mapper.MagicianThemeToThemeRowMapper
import app.mapper.RemoteConfigStringMapper
import prompt.PromptDecider
import settings2.SettingsRepository
import app.repository.theme.RealmThemeRepository
import app.usecase.AccountService
import app.usecase.AnalyticsTracker
import app.usecase.BillingRepository
import app.usecase.CryptoService
import app.usecase.Navigator
import app.usecase.OfferRepository
import app.usecase.PresentationHelper
import app.usecase.PreferencesStore
import app.usecase.ProductProvider
import app.usecase.PurchaseClient
import app.usecase.PurchaseTracker
import app.usecase.PurchaseUseCaseA
import app.usecase.PurchaseUseCaseB
import app.usecase.SettingsRepositoryImpl
import app.usecase.SubscriptionService
import com.bridano.lorvirio.providers.LanguageProvider
import time.DateTimeProvider
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.dsl.module
import realm.RealmExecutor

// Every definition is registered as a factory, so each lookup creates a new instance.
val commonModule: Module = module {
    // Each entry hands its creator the resolving scope and the parameters.
    factory<SubscriptionService> { parameters -> createSubscriptionService(this, parameters) }
    factory<AccountService> { parameters -> createAccountService(this, parameters) }
    factory<PreferencesStore> { parameters -> createPreferencesStore(this, parameters) }
    factory<CryptoService> { parameters -> createCryptoService(this, parameters) }
    factory<BillingRepository> { parameters -> createBillingRepository(this, parameters) }
    // Registered under the concrete SettingsRepositoryImpl type, so Koin matches only lookups for
    // that exact type; the creators below that request SettingsRepository from settings2 are not
    // served by this entry.
    factory<SettingsRepositoryImpl> { parameters -> createSettingsRepository(this, parameters) }
    factory<PurchaseUseCaseA> { parameters -> createPurchaseUseCaseA(this, parameters) }
    factory<PurchaseUseCaseB> { parameters -> createPurchaseUseCaseB(this, parameters) }
    factory<PurchaseTracker> { parameters -> createPurchaseTracker(this, parameters) }
    factory<OfferRepository> { parameters -> createOfferRepository(this, parameters) }
    factory<AnalyticsTracker> { parameters -> createAnalyticsTracker(this, parameters) }
    factory<PurchaseClient> { parameters -> createPurchaseClient(this, parameters) }
    factory<ProductProvider> { parameters -> createProductProvider(this, parameters) }
    factory<PresentationHelper> { parameters -> createPresentationHelper(this, parameters) }
    factory<Navigator> { parameters -> createNavigator(this, parameters) }
}

/**
 * PreferencesStore and CryptoService each resolve a PromptDecider separately; whether they share
 * one instance depends on how PromptDecider is defined, not on this module.
 */
private fun createPreferencesStore(scope: Scope, parameters: DefinitionParameters): PreferencesStore =
    PreferencesStore(
        promptDecider = scope.get<PromptDecider>()
    )

/**
 * Navigator, PresentationHelper and AnalyticsTracker take no dependencies, so their creators
 * ignore both the scope and the parameters.
 */
private fun createNavigator(scope: Scope, parameters: DefinitionParameters): Navigator =
    Navigator()

private fun createPresentationHelper(scope: Scope, parameters: DefinitionParameters): PresentationHelper =
    PresentationHelper()

private fun createProductProvider(scope: Scope, parameters: DefinitionParameters): ProductProvider =
    ProductProvider(
        languageProvider = scope.get<LanguageProvider>()
    )

private fun createPurchaseClient(scope: Scope, parameters: DefinitionParameters): PurchaseClient =
    PurchaseClient(
        themeRepository = scope.get<RealmThemeRepository>()
    )

private fun createAnalyticsTracker(scope: Scope, parameters: DefinitionParameters): AnalyticsTracker =
    AnalyticsTracker()

private fun createAccountService(scope: Scope, parameters: DefinitionParameters): AccountService =
    AccountService(
        settingsRepository = scope.get<SettingsRepository>()
    )

/**
 * The only creator here with two dependencies; named arguments are evaluated in written order, so
 * a failure resolving AppDecider stops before SettingsRepository is looked up.
 */
private fun createSubscriptionService(scope: Scope, parameters: DefinitionParameters): SubscriptionService =
    SubscriptionService(
        decider = scope.get<AppDecider>(),
        settingsRepository = scope.get<SettingsRepository>()
    )

/**
 * AccountService, SubscriptionService and OfferRepository each call scope.get for
 * SettingsRepository on their own, so whether they share one repository follows from that type's
 * definition.
 */
private fun createOfferRepository(scope: Scope, parameters: DefinitionParameters): OfferRepository =
    OfferRepository(
        settingsRepository = scope.get<SettingsRepository>()
    )

/**
 * offerRepository is filled from the OfferRepository factory above. Each PurchaseTracker
 * therefore gets its own OfferRepository, which in turn looks up its own SettingsRepository.
 */
private fun createPurchaseTracker(scope: Scope, parameters: DefinitionParameters): PurchaseTracker =
    PurchaseTracker(
        themeToThemeRowMapper = scope.get<MagicianThemeToThemeRowMapper>(),
        offerRepository = scope.get<OfferRepository>()
    )

/**
 * PurchaseUseCaseA and PurchaseUseCaseB are built the same way from a RemoteConfigStringMapper and
 * differ only in the type constructed.
 */
private fun createPurchaseUseCaseB(scope: Scope, parameters: DefinitionParameters): PurchaseUseCaseB =
    PurchaseUseCaseB(
        remoteConfigStringMapper = scope.get<RemoteConfigStringMapper>()
    )

private fun createPurchaseUseCaseA(scope: Scope, parameters: DefinitionParameters): PurchaseUseCaseA =
    PurchaseUseCaseA(
        remoteConfigStringMapper = scope.get<RemoteConfigStringMapper>()
    )

private fun createSettingsRepository(scope: Scope, parameters: DefinitionParameters): SettingsRepositoryImpl =
    SettingsRepositoryImpl(
        dateTimeProvider = scope.get<DateTimeProvider>()
    )

private fun createBillingRepository(scope: Scope, parameters: DefinitionParameters): BillingRepository =
    BillingRepository(
        realmExecutor = scope.get<RealmExecutor>()
    )

private fun createCryptoService(scope: Scope, parameters: DefinitionParameters): CryptoService =
    CryptoService(
        promptDecider = scope.get<PromptDecider>()
    )
