/*
 * Declares dependency holders: the classes have no bodies and only keep their constructor
 * arguments in private fields.
 */
package app.usecase

import app.mapper.MagicianThemeToThemeRowMapper
import app.mapper.RemoteConfigStringMapper
import app.repository.theme.RealmThemeRepository
import com.bridano.lorvirio.providers.LanguageProvider
import decider.AppDecider
import prompt.PromptDecider
import realm.RealmExecutor
import settings2.SettingsRepository
import time.DateTimeProvider

// Bound in app.di2's commonModule; nothing else names these.

class SubscriptionService(private val decider: AppDecider, private val settingsRepository: SettingsRepository)

class AccountService(private val settingsRepository: SettingsRepository)

class PreferencesStore(private val promptDecider: PromptDecider)

class CryptoService(private val promptDecider: PromptDecider)

class BillingRepository(private val realmExecutor: RealmExecutor)

/**
 * Has no supertype, so it is not a settings2.SettingsRepository and cannot stand where one is
 * required.
 */
class SettingsRepositoryImpl(private val dateTimeProvider: DateTimeProvider)

class PurchaseUseCaseA(private val remoteConfigStringMapper: RemoteConfigStringMapper)

class PurchaseUseCaseB(private val remoteConfigStringMapper: RemoteConfigStringMapper)

class OfferRepository(private val settingsRepository: SettingsRepository)

/**
 * Needs an OfferRepository from this file, which in turn needs a SettingsRepository.
 */
class PurchaseTracker(
    private val themeToThemeRowMapper: MagicianThemeToThemeRowMapper,
    private val offerRepository: OfferRepository
)

class AnalyticsTracker

/**
 * Shares its simple name with the interface app.purchase2.PurchaseClient; a file using both must
 * import one by its full name or an alias.
 */
class PurchaseClient(private val themeRepository: RealmThemeRepository)

class ProductProvider(private val languageProvider: LanguageProvider)

class PresentationHelper

class Navigator
