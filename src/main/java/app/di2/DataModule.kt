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
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Every definition here is a factory, so each get() builds a fresh instance and nothing is shared
 * between consumers. Dependencies taken from this module are fresh instances too.
 */
val dataModule: Module = module {
    defineModule()
}

/**
 * None of the definitions read DefinitionParameters, so any parameters passed to get() are
 * ignored.
 */
private fun Module.defineModule() {
    val baseServiceDefinition = { scope: Scope, _: DefinitionParameters ->
        createBaseService(scope)
    }
    factory<BaseService>(definition = baseServiceDefinition)

    val stateHolderDefinition = { scope: Scope, _: DefinitionParameters ->
        createStateHolder(scope)
    }
    factory<StateHolder>(definition = stateHolderDefinition)

    val stackTraceMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createStackTraceMapper(scope)
    }
    factory<StackTraceMapper>(definition = stackTraceMapperDefinition)

    val promptConfigMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createPromptMapper(scope)
    }
    factory<PromptConfigMapper>(definition = promptConfigMapperDefinition)

    val heroDataToHeroMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createHeroDataToHeroMapper(scope)
    }
    factory<HeroDataToHeroMapper>(definition = heroDataToHeroMapperDefinition)

    val customHeroThemeRowMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createSimpleFactory(scope)
    }
    factory<CustomHeroThemeRowMapper>(definition = customHeroThemeRowMapperDefinition)

    val magicianDataToGenerateStoryDataMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createResourceProvider(scope)
    }
    factory<MagicianDataToGenerateStoryDataMapper>(definition = magicianDataToGenerateStoryDataMapperDefinition)

    val answerContainerToQuizAnswerMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createAnswerContainerToQuizAnswerMapper(scope)
    }
    factory<AnswerContainerToQuizAnswerMapper>(definition = answerContainerToQuizAnswerMapperDefinition)

    val bookLocalizationToIntentMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createBookLocalizationToIntentMapper(scope)
    }
    factory<BookLocalizationToIntentMapper>(definition = bookLocalizationToIntentMapperDefinition)

    val magicianDataToStringMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createMagicianDataToStringMapper(scope)
    }
    factory<MagicianDataToStringMapper>(definition = magicianDataToStringMapperDefinition)

    val magicianHeroToDetailedHeroMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createMagicianHeroToDetailedHeroMapper(scope)
    }
    factory<MagicianHeroToDetailedHeroMapper>(definition = magicianHeroToDetailedHeroMapperDefinition)

    val magicianLocationToDetailedLocationMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createMagicianLocationToDetailedLocationMapper(scope)
    }
    factory<MagicianLocationToDetailedLocationMapper>(definition = magicianLocationToDetailedLocationMapperDefinition)

    val combinedMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createCombinedMapper(scope)
    }
    factory<CombinedMapper>(definition = combinedMapperDefinition)

    val storyTextToPagesMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createStoryTextToPagesMapper(scope)
    }
    factory<StoryTextToPagesMapper>(definition = storyTextToPagesMapperDefinition)

    val productDetailsToOfferMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createProductDetailsToOfferMapper(scope)
    }
    factory<ProductDetailsToOfferMapper>(definition = productDetailsToOfferMapperDefinition)

    val offersMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createOffersMapper(scope)
    }
    factory<OffersMapper>(definition = offersMapperDefinition)

    val contextHelperDefinition = { scope: Scope, _: DefinitionParameters ->
        createContextHelper(scope)
    }
    factory<ContextHelper>(definition = contextHelperDefinition)

    val basicHelperDefinition = { scope: Scope, _: DefinitionParameters ->
        createBasicHelper(scope)
    }
    factory<BasicHelper>(definition = basicHelperDefinition)

    val defaultHelperDefinition = { scope: Scope, _: DefinitionParameters ->
        createDefaultHelper(scope)
    }
    factory<DefaultHelper>(definition = defaultHelperDefinition)

    val intentToPushMessageMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createIntentToPushMessageMapper(scope)
    }
    factory<IntentToPushMessageMapper>(definition = intentToPushMessageMapperDefinition)

    val remoteConfigStringMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createRemoteConfigStringMapper(scope)
    }
    factory<RemoteConfigStringMapper>(definition = remoteConfigStringMapperDefinition)

    val magicianThemeToThemeRowMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createMagicianThemeToThemeRowMapper(scope)
    }
    factory<MagicianThemeToThemeRowMapper>(definition = magicianThemeToThemeRowMapperDefinition)

    val secondsToDurationMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createSecondsToDurationMapper(scope)
    }
    factory<SecondsToDurationMapper>(definition = secondsToDurationMapperDefinition)

    val simpleRepositoryDefinition = { scope: Scope, _: DefinitionParameters ->
        createSimpleRepository(scope)
    }
    factory<SimpleRepository>(definition = simpleRepositoryDefinition)

    val bookRowMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createBookRowMapper(scope)
    }
    factory<BookRowMapper>(definition = bookRowMapperDefinition)

    val contributorDataMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createCacheRepo(scope)
    }
    factory<ContributorDataMapper>(definition = contributorDataMapperDefinition)

    val pageToTextViewMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createPageToTextViewMapper(scope)
    }
    factory<PageToTextViewMapper>(definition = pageToTextViewMapperDefinition)

    val magicianDataMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createMagicianDataMapper(scope)
    }
    factory<MagicianDataMapper>(definition = magicianDataMapperDefinition)

    val throwableMessageMapperDefinition = { scope: Scope, _: DefinitionParameters ->
        createThrowableMessageMapper(scope)
    }
    factory<ThrowableMessageMapper>(definition = throwableMessageMapperDefinition)
}

/**
 * The scope argument goes unused here, as it does in every creator that calls a no-arg
 * constructor.
 */
private fun createBaseService(scope: Scope): BaseService = BaseService()

private fun createStateHolder(scope: Scope): StateHolder = StateHolder()

private fun createStackTraceMapper(scope: Scope): StackTraceMapper = StackTraceMapper()

/**
 * RemoteConfig has no definition in this module. Koin resolves it lazily, so a missing binding
 * only fails when PromptConfigMapper is first requested, not when the module loads.
 */
private fun createPromptMapper(scope: Scope): PromptConfigMapper =
    PromptConfigMapper(scope.get(RemoteConfig::class, null, null) as RemoteConfig)

/**
 * DateTimeProvider is also injected into StoryTextToPagesMapper, so both read time through the
 * same abstraction.
 */
private fun createHeroDataToHeroMapper(scope: Scope): HeroDataToHeroMapper =
    HeroDataToHeroMapper(scope.get(DateTimeProvider::class, null, null) as DateTimeProvider)

private fun createSimpleFactory(scope: Scope): CustomHeroThemeRowMapper = CustomHeroThemeRowMapper()

/**
 * Builds MagicianDataToGenerateStoryDataMapper from Resources, whatever the function name says.
 */
private fun createResourceProvider(scope: Scope): MagicianDataToGenerateStoryDataMapper =
    MagicianDataToGenerateStoryDataMapper(scope.get(Resources::class, null, null) as Resources)

private fun createAnswerContainerToQuizAnswerMapper(scope: Scope): AnswerContainerToQuizAnswerMapper = AnswerContainerToQuizAnswerMapper()

private fun createBookLocalizationToIntentMapper(scope: Scope): BookLocalizationToIntentMapper = BookLocalizationToIntentMapper()

private fun createMagicianDataToStringMapper(scope: Scope): MagicianDataToStringMapper = MagicianDataToStringMapper()

private fun createMagicianHeroToDetailedHeroMapper(scope: Scope): MagicianHeroToDetailedHeroMapper = MagicianHeroToDetailedHeroMapper()

private fun createMagicianLocationToDetailedLocationMapper(scope: Scope): MagicianLocationToDetailedLocationMapper = MagicianLocationToDetailedLocationMapper()

/**
 * StateHolder and BaseService are both factories, so each CombinedMapper gets its own pair. State
 * held in one StateHolder is never seen by another CombinedMapper.
 */
private fun createCombinedMapper(scope: Scope): CombinedMapper = CombinedMapper(
    scope.get(StateHolder::class, null, null),
    scope.get(BaseService::class, null, null)
)

private fun createStoryTextToPagesMapper(scope: Scope): StoryTextToPagesMapper =
    StoryTextToPagesMapper(scope.get(DateTimeProvider::class, null, null) as DateTimeProvider)

private fun createProductDetailsToOfferMapper(scope: Scope): ProductDetailsToOfferMapper = ProductDetailsToOfferMapper()

/**
 * A new ProductDetailsToOfferMapper is created for every OffersMapper.
 */
private fun createOffersMapper(scope: Scope): OffersMapper = OffersMapper(
    scope.get(ProductDetailsToOfferMapper::class, null, null)
)

/**
 * There is no qualifier, so whichever single Context binding the scope holds is used.
 */
private fun createContextHelper(scope: Scope): ContextHelper =
    ContextHelper(scope.get(Context::class, null, null) as Context)

private fun createBasicHelper(scope: Scope): BasicHelper = BasicHelper()

private fun createDefaultHelper(scope: Scope): DefaultHelper = DefaultHelper()

private fun createIntentToPushMessageMapper(scope: Scope): IntentToPushMessageMapper = IntentToPushMessageMapper()

private fun createRemoteConfigStringMapper(scope: Scope): RemoteConfigStringMapper =
    RemoteConfigStringMapper(scope.get(RemoteConfig::class, null, null) as RemoteConfig)

/**
 * Both ids are resolved by class alone, which works because MagicianHeroToDetailedHeroMapper and
 * MagicianLocationToDetailedLocationMapper are distinct types. Keep the argument order matching the constructor.
 */
private fun createMagicianThemeToThemeRowMapper(scope: Scope): MagicianThemeToThemeRowMapper = MagicianThemeToThemeRowMapper(
    scope.get(MagicianHeroToDetailedHeroMapper::class, null, null),
    scope.get(MagicianLocationToDetailedLocationMapper::class, null, null)
)

private fun createSecondsToDurationMapper(scope: Scope): SecondsToDurationMapper = SecondsToDurationMapper()

private fun createSimpleRepository(scope: Scope): SimpleRepository = SimpleRepository()

/**
 * Each BookRowMapper gets its own SecondsToDurationMapper.
 */
private fun createBookRowMapper(scope: Scope): BookRowMapper = BookRowMapper(
    scope.get(SecondsToDurationMapper::class, null, null)
)

/**
 * Builds ContributorDataMapper, despite the function name. Resources and ModelResolver are not
 * defined in this module, so they must be resolvable when this runs.
 */
private fun createCacheRepo(scope: Scope): ContributorDataMapper = ContributorDataMapper(
    scope.get(Resources::class, null, null) as Resources,
    scope.get(ModelResolver::class, null, null) as ModelResolver
)

/**
 * PreferencesRepository is not defined in this module. Resolution fails at the first request if no
 * loaded module provides it.
 */
private fun createPageToTextViewMapper(scope: Scope): PageToTextViewMapper = PageToTextViewMapper(
    scope.get(Context::class, null, null) as Context,
    scope.get(PreferencesRepository::class, null, null) as PreferencesRepository
)

/**
 * One request here builds a chain of new objects: MagicianThemeToThemeRowMapper, its two resource
 * id mappers, and a CustomHeroThemeRowMapper. That is four mappers besides the MagicianDataMapper
 * itself.
 */
private fun createMagicianDataMapper(scope: Scope): MagicianDataMapper = MagicianDataMapper(
    scope.get(ModelResolver::class, null, null) as ModelResolver,
    scope.get(MagicianThemeToThemeRowMapper::class, null, null),
    scope.get(CustomHeroThemeRowMapper::class, null, null)
)

private fun createThrowableMessageMapper(scope: Scope): ThrowableMessageMapper = ThrowableMessageMapper()
