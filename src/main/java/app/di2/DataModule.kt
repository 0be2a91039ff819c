/*
 * Registers in Koin the mappers, helpers and small services that the rest of the app asks for by
 * type. Every entry is a factory, so each request runs its create function again and returns a new
 * object. Any dependencies that object needs are resolved at that moment, through the same scope.
 * A mapper that asks for another mapper from this list therefore gets its own fresh copy. Nothing
 * built here is shared between two requests.
 */
package app.di2

import android.content.Context
import android.content.res.Resources
import config.RemoteConfig
import app.helper.BasicHelper
import app.helper.ContextHelper
import app.helper.DefaultHelper
import app.mapper.AnswerContainerToQuizAnswerMapper
import app.mapper.BookLocalizationToIntentMapper
import app.mapper.BookRowMapper
import app.mapper.ContributorDataMapper
import app.mapper.CustomHeroThemeRowMapper
import app.mapper.HeroDataToHeroMapper
import app.mapper.IntentToPushMessageMapper
import app.mapper.MagicianDataMapper
import app.mapper.MagicianDataToGenerateStoryDataMapper
import app.mapper.MagicianDataToStringMapper
import app.mapper.MagicianThemeToThemeRowMapper
import app.mapper.OffersMapper
import app.mapper.PageToTextViewMapper
import app.mapper.ProductDetailsToOfferMapper
import app.mapper.RemoteConfigStringMapper
import app.mapper.MagicianHeroToDetailedHeroMapper
import app.mapper.MagicianLocationToDetailedLocationMapper
import app.mapper.StackTraceMapper
import app.mapper.StoryTextToPagesMapper
import app.mapper.ThrowableMessageMapper
import app.mapping.BaseService
import app.mapping.SecondsToDurationMapper
import app.mapping.CombinedMapper
import app.mapping.StateHolder
import app.domain.ModelResolver
import app.repository.SimpleRepository
import settings2.PreferencesRepository
import time.DateTimeProvider
import com.bridano.lorvirio.mappers.prompt.PromptConfigMapper
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Loading this module does not run any create function. RemoteConfig, DateTimeProvider, Resources,
 * Context, ModelResolver and PreferencesRepository must be registered by some other loaded module.
 * If one is missing, get throws only when a mapper that needs it is first requested.
 */
val dataModule: Module = module {
    defineModule()
}

/**
 * The order of the lines below has no effect, because Koin runs each lambda lazily and looks
 * dependencies up by type at that time.
 */
private fun Module.defineModule() {
    // Inside a Koin definition lambda, this is the Scope that is resolving the request. Each
    // create function receives it so it can call get for its constructor arguments.
    factory<BaseService> { createBaseService(this) }
    factory<StateHolder> { createStateHolder(this) }
    factory<StackTraceMapper> { createStackTraceMapper(this) }
    factory<PromptConfigMapper> { createPromptMapper(this) }
    factory<HeroDataToHeroMapper> { createHeroDataToHeroMapper(this) }
    factory<CustomHeroThemeRowMapper> { createCustomHeroThemeRowMapper(this) }
    factory<MagicianDataToGenerateStoryDataMapper> { createMagicianDataToGenerateStoryDataMapper(this) }
    factory<AnswerContainerToQuizAnswerMapper> { createAnswerContainerToQuizAnswerMapper(this) }
    factory<BookLocalizationToIntentMapper> { createBookLocalizationToIntentMapper(this) }
    factory<MagicianDataToStringMapper> { createMagicianDataToStringMapper(this) }
    factory<MagicianHeroToDetailedHeroMapper> { createMagicianHeroToDetailedHeroMapper(this) }
    factory<MagicianLocationToDetailedLocationMapper> { createMagicianLocationToDetailedLocationMapper(this) }
    // CombinedMapper resolves StateHolder and BaseService as factories. Two CombinedMapper objects
    // therefore never share one StateHolder.
    factory<CombinedMapper> { createCombinedMapper(this) }
    factory<StoryTextToPagesMapper> { createStoryTextToPagesMapper(this) }
    factory<ProductDetailsToOfferMapper> { createProductDetailsToOfferMapper(this) }
    factory<OffersMapper> { createOffersMapper(this) }
    factory<ContextHelper> { createContextHelper(this) }
    factory<BasicHelper> { createBasicHelper(this) }
    factory<DefaultHelper> { createDefaultHelper(this) }
    factory<IntentToPushMessageMapper> { createIntentToPushMessageMapper(this) }
    factory<RemoteConfigStringMapper> { createRemoteConfigStringMapper(this) }
    factory<MagicianThemeToThemeRowMapper> { createMagicianThemeToThemeRowMapper(this) }
    factory<SecondsToDurationMapper> { createSecondsToDurationMapper(this) }
    factory<SimpleRepository> { createSimpleRepository(this) }
    factory<BookRowMapper> { createBookRowMapper(this) }
    factory<ContributorDataMapper> { createContributorDataMapper(this) }
    factory<PageToTextViewMapper> { createPageToTextViewMapper(this) }
    // One MagicianDataMapper request builds five objects from this module. These are
    // MagicianDataMapper, MagicianThemeToThemeRowMapper and its two detail mappers, and
    // CustomHeroThemeRowMapper. A ModelResolver from another module is added on top.
    factory<MagicianDataMapper> { createMagicianDataMapper(this) }
    factory<ThrowableMessageMapper> { createThrowableMessageMapper(this) }
}

/**
 * The scope parameter is taken so that every create function has the same shape as the calls in
 * defineModule.
 */
private fun createBaseService(scope: Scope): BaseService = BaseService()

private fun createStateHolder(scope: Scope): StateHolder = StateHolder()

private fun createStackTraceMapper(scope: Scope): StackTraceMapper = StackTraceMapper()

/**
 * The RemoteConfig is resolved when the PromptConfigMapper is built. The mapper keeps that
 * instance for as long as it lives.
 */
private fun createPromptMapper(scope: Scope): PromptConfigMapper =
    PromptConfigMapper(scope.get<RemoteConfig>())

/**
 * The hero mapper gets its DateTimeProvider from the scope rather than building one itself.
 */
private fun createHeroDataToHeroMapper(scope: Scope): HeroDataToHeroMapper =
    HeroDataToHeroMapper(scope.get<DateTimeProvider>())

private fun createCustomHeroThemeRowMapper(scope: Scope): CustomHeroThemeRowMapper = CustomHeroThemeRowMapper()

/**
 * Builds MagicianDataToGenerateStoryDataMapper from Resources.
 */
private fun createMagicianDataToGenerateStoryDataMapper(scope: Scope): MagicianDataToGenerateStoryDataMapper =
    MagicianDataToGenerateStoryDataMapper(scope.get<Resources>())

private fun createAnswerContainerToQuizAnswerMapper(scope: Scope): AnswerContainerToQuizAnswerMapper = AnswerContainerToQuizAnswerMapper()

private fun createBookLocalizationToIntentMapper(scope: Scope): BookLocalizationToIntentMapper = BookLocalizationToIntentMapper()

private fun createMagicianDataToStringMapper(scope: Scope): MagicianDataToStringMapper = MagicianDataToStringMapper()

private fun createMagicianHeroToDetailedHeroMapper(scope: Scope): MagicianHeroToDetailedHeroMapper = MagicianHeroToDetailedHeroMapper()

private fun createMagicianLocationToDetailedLocationMapper(scope: Scope): MagicianLocationToDetailedLocationMapper = MagicianLocationToDetailedLocationMapper()

/**
 * The arguments are resolved in the order written, StateHolder first, and passed by position. They
 * must stay in the same order as the CombinedMapper constructor parameters.
 */
private fun createCombinedMapper(scope: Scope): CombinedMapper = CombinedMapper(
    scope.get<StateHolder>(),
    scope.get<BaseService>()
)

/**
 * StoryTextToPagesMapper takes the same DateTimeProvider type as HeroDataToHeroMapper. Whether the
 * two get the same instance depends on how DateTimeProvider is registered.
 */
private fun createStoryTextToPagesMapper(scope: Scope): StoryTextToPagesMapper =
    StoryTextToPagesMapper(scope.get<DateTimeProvider>())

private fun createProductDetailsToOfferMapper(scope: Scope): ProductDetailsToOfferMapper = ProductDetailsToOfferMapper()

/**
 * OffersMapper's only dependency is the per-item ProductDetailsToOfferMapper.
 */
private fun createOffersMapper(scope: Scope): OffersMapper = OffersMapper(
    scope.get<ProductDetailsToOfferMapper>()
)

/**
 * The Context comes from the Koin scope, so the ContextHelper uses whichever Context was
 * registered at startup.
 */
private fun createContextHelper(scope: Scope): ContextHelper =
    ContextHelper(scope.get<Context>())

private fun createBasicHelper(scope: Scope): BasicHelper = BasicHelper()

private fun createDefaultHelper(scope: Scope): DefaultHelper = DefaultHelper()

private fun createIntentToPushMessageMapper(scope: Scope): IntentToPushMessageMapper = IntentToPushMessageMapper()

/**
 * RemoteConfigStringMapper and PromptConfigMapper both resolve RemoteConfig independently, once
 * per new object.
 */
private fun createRemoteConfigStringMapper(scope: Scope): RemoteConfigStringMapper =
    RemoteConfigStringMapper(scope.get<RemoteConfig>())

/**
 * Both ids are resolved by class alone, which works because MagicianHeroToDetailedHeroMapper and
 * MagicianLocationToDetailedLocationMapper are distinct types. Keep the argument order matching the constructor.
 */
private fun createMagicianThemeToThemeRowMapper(scope: Scope): MagicianThemeToThemeRowMapper = MagicianThemeToThemeRowMapper(
    scope.get<MagicianHeroToDetailedHeroMapper>(),
    scope.get<MagicianLocationToDetailedLocationMapper>()
)

private fun createSecondsToDurationMapper(scope: Scope): SecondsToDurationMapper = SecondsToDurationMapper()

private fun createSimpleRepository(scope: Scope): SimpleRepository = SimpleRepository()

/**
 * Each BookRowMapper gets its own SecondsToDurationMapper.
 */
private fun createBookRowMapper(scope: Scope): BookRowMapper = BookRowMapper(
    scope.get<SecondsToDurationMapper>()
)

/**
 * Builds ContributorDataMapper. Resources and ModelResolver are not defined in this module, so
 * they must be resolvable when this runs.
 */
private fun createContributorDataMapper(scope: Scope): ContributorDataMapper = ContributorDataMapper(
    scope.get<Resources>(),
    scope.get<ModelResolver>()
)

/**
 * Both Context and PreferencesRepository are resolved here on every request. Each new
 * PageToTextViewMapper holds the instances current at that time.
 */
private fun createPageToTextViewMapper(scope: Scope): PageToTextViewMapper = PageToTextViewMapper(
    scope.get<Context>(),
    scope.get<PreferencesRepository>()
)

/**
 * The ModelResolver is resolved first, then the theme row mapper, which itself resolves two detail
 * mappers. Last comes the custom hero row mapper. The three arguments are passed by position, so
 * their order must match the MagicianDataMapper constructor.
 */
private fun createMagicianDataMapper(scope: Scope): MagicianDataMapper = MagicianDataMapper(
    scope.get<ModelResolver>(),
    scope.get<MagicianThemeToThemeRowMapper>(),
    scope.get<CustomHeroThemeRowMapper>()
)

/**
 * ThrowableMessageMapper takes no dependencies. A new one is created for each consumer that asks
 * for it.
 */
private fun createThrowableMessageMapper(scope: Scope): ThrowableMessageMapper = ThrowableMessageMapper()
