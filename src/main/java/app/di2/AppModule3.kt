package app.di2

import app.decider.AppDecider
import app.mapper.MagicianThemeToThemeRowMapper
import app.mapper.RemoteConfigStringMapper
import app.prompt.PromptDecider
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
import datetime.DateTimeProvider
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import scope.Scope
import org.koin.dsl.module
import realm.RealmExecutor

// Every definition is registered as a factory, so each lookup creates a new instance.
val module: Module = module {
    // Each entry follows the same steps: build the definition for its primary type, attach the
    // creator, set the kind, then declare it with default Options. Keep that order when adding an
    // entry.
    val subscriptionServiceDefinition = BeanDefinition<SubscriptionService>(
        primaryType = SubscriptionService::class
    )
    // The lambda's receiver is the resolving scope, passed on as this; the parameters are
    // forwarded, but no creator below reads them.
    subscriptionServiceDefinition.definition = { parameters -> createSubscriptionService(this, parameters) }
    subscriptionServiceDefinition.kind = Kind.Factory
    declareDefinition(subscriptionServiceDefinition, Options())
    val accountServiceDefinition = BeanDefinition<AccountService>(
        primaryType = AccountService::class
    )
    accountServiceDefinition.definition = { parameters -> createAccountService(this, parameters) }
    accountServiceDefinition.kind = Kind.Factory
    declareDefinition(accountServiceDefinition, Options())
    val preferencesStoreDefinition = BeanDefinition<PreferencesStore>(
        primaryType = PreferencesStore::class
    )
    preferencesStoreDefinition.definition = { parameters -> createPreferencesStore(this, parameters) }
    preferencesStoreDefinition.kind = Kind.Factory
    declareDefinition(preferencesStoreDefinition, Options())
    val cryptoServiceDefinition = BeanDefinition<CryptoService>(
        primaryType = CryptoService::class
    )
    cryptoServiceDefinition.definition = { parameters -> createCryptoService(this, parameters) }
    cryptoServiceDefinition.kind = Kind.Factory
    declareDefinition(cryptoServiceDefinition, Options())
    val billingRepositoryDefinition = BeanDefinition<BillingRepository>(
        primaryType = BillingRepository::class
    )
    billingRepositoryDefinition.definition = { parameters -> createBillingRepository(this, parameters) }
    billingRepositoryDefinition.kind = Kind.Factory
    declareDefinition(billingRepositoryDefinition, Options())
    // Registered only under its primary type SettingsRepositoryImpl; a request for any other type
    // does not match this definition.
    val settingsRepositoryDefinition = BeanDefinition<SettingsRepositoryImpl>(
        primaryType = SettingsRepositoryImpl::class
    )
    settingsRepositoryDefinition.definition = { parameters -> createSettingsRepository(this, parameters) }
    settingsRepositoryDefinition.kind = Kind.Factory
    declareDefinition(settingsRepositoryDefinition, Options())
    val purchaseUseCaseADefinition = BeanDefinition<PurchaseUseCaseA>(
        primaryType = PurchaseUseCaseA::class
    )
    purchaseUseCaseADefinition.definition = { parameters -> createPurchaseUseCaseA(this, parameters) }
    purchaseUseCaseADefinition.kind = Kind.Factory
    declareDefinition(purchaseUseCaseADefinition, Options())
    val purchaseUseCaseBDefinition = BeanDefinition<PurchaseUseCaseB>(
        primaryType = PurchaseUseCaseB::class
    )
    purchaseUseCaseBDefinition.definition = { parameters -> createPurchaseUseCaseB(this, parameters) }
    purchaseUseCaseBDefinition.kind = Kind.Factory
    declareDefinition(purchaseUseCaseBDefinition, Options())
    val purchaseTrackerDefinition = BeanDefinition<PurchaseTracker>(
        primaryType = PurchaseTracker::class
    )
    purchaseTrackerDefinition.definition = { parameters -> createPurchaseTracker(this, parameters) }
    purchaseTrackerDefinition.kind = Kind.Factory
    declareDefinition(purchaseTrackerDefinition, Options())
    val offerRepositoryDefinition = BeanDefinition<OfferRepository>(
        primaryType = OfferRepository::class
    )
    offerRepositoryDefinition.definition = { parameters -> createOfferRepository(this, parameters) }
    offerRepositoryDefinition.kind = Kind.Factory
    declareDefinition(offerRepositoryDefinition, Options())
    val analyticsTrackerDefinition = BeanDefinition<AnalyticsTracker>(
        primaryType = AnalyticsTracker::class
    )
    analyticsTrackerDefinition.definition = { parameters -> createAnalyticsTracker(this, parameters) }
    analyticsTrackerDefinition.kind = Kind.Factory
    declareDefinition(analyticsTrackerDefinition, Options())
    val purchaseClientDefinition = BeanDefinition<PurchaseClient>(
        primaryType = PurchaseClient::class
    )
    purchaseClientDefinition.definition = { parameters -> createPurchaseClient(this, parameters) }
    purchaseClientDefinition.kind = Kind.Factory
    declareDefinition(purchaseClientDefinition, Options())
    val productProviderDefinition = BeanDefinition<ProductProvider>(
        primaryType = ProductProvider::class
    )
    productProviderDefinition.definition = { parameters -> createProductProvider(this, parameters) }
    productProviderDefinition.kind = Kind.Factory
    declareDefinition(productProviderDefinition, Options())
    val presentationHelperDefinition = BeanDefinition<PresentationHelper>(
        primaryType = PresentationHelper::class
    )
    presentationHelperDefinition.definition = { parameters -> createPresentationHelper(this, parameters) }
    presentationHelperDefinition.kind = Kind.Factory
    declareDefinition(presentationHelperDefinition, Options())
    val navigatorDefinition = BeanDefinition<Navigator>(
        primaryType = Navigator::class
    )
    navigatorDefinition.definition = { parameters -> createNavigator(this, parameters) }
    navigatorDefinition.kind = Kind.Factory
    declareDefinition(navigatorDefinition, Options())
}

/**
 * The lookup runs on every call, because this creator backs a factory.
 */
private fun createPreferencesStore(scope: Scope, parameters: DefinitionParameters): PreferencesStore =
    PreferencesStore(
        promptDecider = scope.get<PromptDecider>()
    )

/**
 * Takes no dependencies and ignores parameters, so each lookup just returns a new Navigator.
 */
private fun createNavigator(scope: Scope, parameters: DefinitionParameters): Navigator =
    Navigator()

private fun createPresentationHelper(scope: Scope, parameters: DefinitionParameters): PresentationHelper =
    PresentationHelper()

/**
 * LanguageProvider is not declared in this module, so it must resolve from another module loaded
 * alongside this one.
 */
private fun createProductProvider(scope: Scope, parameters: DefinitionParameters): ProductProvider =
    ProductProvider(
        languageProvider = scope.get<LanguageProvider>()
    )

/**
 * Resolves the concrete RealmThemeRepository type, not an interface.
 */
private fun createPurchaseClient(scope: Scope, parameters: DefinitionParameters): PurchaseClient =
    PurchaseClient(
        themeRepository = scope.get<RealmThemeRepository>()
    )

/**
 * AnalyticsTracker, like PresentationHelper and Navigator, is built with no arguments.
 */
private fun createAnalyticsTracker(scope: Scope, parameters: DefinitionParameters): AnalyticsTracker =
    AnalyticsTracker()

/**
 * AccountService and OfferRepository each take only a SettingsRepository.
 */
private fun createAccountService(scope: Scope, parameters: DefinitionParameters): AccountService =
    AccountService(
        settingsRepository = scope.get<SettingsRepository>()
    )

/**
 * AppDecider and SettingsRepository both come from outside this module;
 * settings2.SettingsRepository is a different type from the SettingsRepositoryImpl declared above.
 */
private fun createSubscriptionService(scope: Scope, parameters: DefinitionParameters): SubscriptionService =
    SubscriptionService(
        decider = scope.get<AppDecider>(),
        settingsRepository = scope.get<SettingsRepository>()
    )

private fun createOfferRepository(scope: Scope, parameters: DefinitionParameters): OfferRepository =
    OfferRepository(
        settingsRepository = scope.get<SettingsRepository>()
    )

/**
 * christmasModePredicate is filled from the OfferRepository factory above. Each PurchaseTracker
 * therefore gets its own OfferRepository, which in turn looks up its own SettingsRepository.
 */
private fun createPurchaseTracker(scope: Scope, parameters: DefinitionParameters): PurchaseTracker =
    PurchaseTracker(
        themeToThemeRowMapper = scope.get<MagicianThemeToThemeRowMapper>(),
        christmasModePredicate = scope.get<OfferRepository>()
    )

/**
 * A and B are built the same way, each from a RemoteConfigStringMapper lookup.
 */
private fun createPurchaseUseCaseB(scope: Scope, parameters: DefinitionParameters): PurchaseUseCaseB =
    PurchaseUseCaseB(
        remoteConfigStringMapper = scope.get<RemoteConfigStringMapper>()
    )

private fun createPurchaseUseCaseA(scope: Scope, parameters: DefinitionParameters): PurchaseUseCaseA =
    PurchaseUseCaseA(
        remoteConfigStringMapper = scope.get<RemoteConfigStringMapper>()
    )

/**
 * SettingsRepositoryImpl takes a DateTimeProvider resolved from the scope.
 */
private fun createSettingsRepository(scope: Scope, parameters: DefinitionParameters): SettingsRepositoryImpl =
    SettingsRepositoryImpl(
        dateTimeProvider = scope.get<DateTimeProvider>()
    )

private fun createBillingRepository(scope: Scope, parameters: DefinitionParameters): BillingRepository =
    BillingRepository(
        realmExecutor = scope.get<RealmExecutor>()
    )

/**
 * Built from the same PromptDecider lookup as PreferencesStore.
 */
private fun createCryptoService(scope: Scope, parameters: DefinitionParameters): CryptoService =
    CryptoService(
        promptDecider = scope.get<PromptDecider>()
    )
