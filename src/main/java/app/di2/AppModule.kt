/*
 * Declares the app's Koin dependency graph in two modules: appModule binds presenters, view
 * helpers and a few predicates, and mainModule binds the use cases they call. Almost every entry
 * is a factory, so each resolution builds a fresh object tree, and PlayerEvents is the only
 * single. The modules use each other's definitions: presenters pull use cases from mainModule, and
 * GetBooksCategories and InsertDefaultMagicianThemesIfNeeded pull predicates from appModule, so
 * both modules must be loaded for resolution to succeed. Definition lambdas run only when their
 * type is requested, so declaration order inside a module does not matter.
 */
package app.di2

import app.book.BookPresenter
import app.book.BookPresenterApi
import app.books.BookListPresenter
import app.books.SearchPresenter
import book.summary.BookSummaryContract
import book.summary.BookSummaryPresenter
import cache.CacheCleaner
import cache.CacheCleanerImpl
import com.bridano.lorvirio.models.SubscriptionPeriod
import com.bridano.lorvirio.providers.AndroidIdProvider
import com.bridano.lorvirio.providers.PlayStoreUrlProvider
import com.bridano.lorvirio.providers.SubscriptionDiscountProvider
import com.bridano.lorvirio.providers.BackgroundMusicResProvider
import com.bridano.lorvirio.providers.VolumePercentProvider
import com.bridano.lorvirio.scenes.loading.LoadingPresenter
import com.bridano.lorvirio.usecases.DeleteBookUseCase
import com.bridano.lorvirio.usecases.DeleteHeroUseCase
import com.bridano.lorvirio.usecases.DownloadBookAudio
import com.bridano.lorvirio.usecases.GenerateAudioRouter
import com.bridano.lorvirio.usecases.GenerateCover
import com.bridano.lorvirio.usecases.GenerateQuiz
import com.bridano.lorvirio.usecases.GenerateStory
import com.bridano.lorvirio.usecases.GenerateStoryContinuation
import com.bridano.lorvirio.usecases.GetBook
import com.bridano.lorvirio.usecases.GetBookAudio
import com.bridano.lorvirio.usecases.GetBookContinuationFromDatabase
import com.bridano.lorvirio.usecases.GetBookSummaryData
import com.bridano.lorvirio.usecases.GetBooksCategories
import com.bridano.lorvirio.usecases.GetBooksFromDatabase
import com.bridano.lorvirio.usecases.GetBooksFromServer
import com.bridano.lorvirio.usecases.GetFilteredThemeRowsUseCase
import com.bridano.lorvirio.usecases.GetMagicianData
import com.bridano.lorvirio.usecases.GetQuizScore
import com.bridano.lorvirio.usecases.GetQuizWithQuestions
import com.bridano.lorvirio.usecases.GetSurveyVisibility
import com.bridano.lorvirio.usecases.GetThemeRows
import com.bridano.lorvirio.usecases.GetVisibleBookLocalization
import com.bridano.lorvirio.usecases.InternetConnectionChecker
import com.bridano.lorvirio.usecases.SaveBookQuiz
import com.bridano.lorvirio.usecases.SaveGeneratedStory
import com.bridano.lorvirio.usecases.SaveHeroUseCase
import com.bridano.lorvirio.usecases.SendPromoCode
import com.bridano.lorvirio.usecases.TrackSelectedOffer
import com.bridano.lorvirio.usecases.UnlockFibonacciTheme
import com.bridano.lorvirio.usecases.UpdateBookProgression
import com.bridano.lorvirio.usecases.ValidatePromoCode
import debug.DebugPresenter
import debug.DebugPresenterImpl
import dispatchers.AppDispatchers
import predicate.Predicate
import prompt.PromptDecider
import prompt.PromptType
import predicates.CanUseThemeRowPredicate
import predicates.CustomPromoCodePredicate
import predicates.DebugPasswordPredicate
import magiciangenerate.GenerateViewModel
import generate.GenerateViewModelImpl
import hero.summary.HeroSummaryPresenter
import hero.summary.HeroSummaryPresenterImpl
import app.hero.type.HeroTypeContract
import app.hero.type.HeroTypePresenter
import app.home.HomePresenter
import app.home.StoriesPresenter
import magician.presenter.MagicianPresenter
import magician.presenter.MagicianPresenterImpl
import magicianinfo.MagicianInfoPresenter
import magicianinfo.MagicianInfoPresenterImpl
import magician.loading.MagicianLoadingPresenter
import magician.loading.MagicianLoadingContract
import com.bridano.lorvirio.scenes.magician.step.BaseStepPresenter
import app.magician.ui.ThemeContract
import mainscreen.MainScreenPresenter
import mainscreen.MainScreenPresenterImpl
import app.mapper.BookLocalizationToIntentMapper
import app.mapper.BookRowMapper
import app.mapper.MagicianThemeToThemeRowMapper
import app.mapper.ThrowableMessageMapper
import home.nurseryrhymes.NurseryRhymesPresenter
import home.nurseryrhymes.NurseryRhymesPresenterImpl
import onboarding.OnboardingPresenter
import surpriseloading.SurpriseLoadingPresenter
import surpriseloading.SurpriseLoadingPresenterImpl
import mvp.SelectionPresenter
import mvp.SelectionPresenterImpl
import presentation.LifecycleController
import presentation.ViewLifecycleController
import store.ListenerStore
import store.Store
import validator.SimpleValidator
import storage.DefaultValueConverter
import playback.PlayerEvents
import onboarding.OnboardingPresenterImpl
import org.koin.core.module.Module
import org.koin.dsl.module
import app.player.PlayerPresenter
import app.player.PlayerPresenterImpl
import predicates.CanGoToBookPredicate
import predicates.CanShowErrorsPredicate
import predicates.HasAnyMagicianThemePredicate
import predicates.PlayStorePromoCodePredicate
import app.promo.PromoPresenter
import app.promo.PromoPresenterImpl
import app.purchase.PurchasePresenter
import app.purchase.PurchasePresenting
import quiz.questions.QuizPresenter
import quiz.questions.QuizPresenterContract
import app.quiz.loading.QuizLoadingPresenter
import app.quiz.loading.QuizLoadingPresenterImpl
import quiz.score.QuizScorePresenter
import quiz.score.QuizScorePresenterImpl
import app.modules.DebugReportFactory
import settings.SettingsPresenter
import settings.SettingsPresenterContract
import app.mapper.OffersMapper
import app.mapper.RemoteConfigStringMapper
import app.mapper.MagicianDataMapper
import stats.StatsPresenter
import stats.StatsPresenterImpl
import theme.ThemePresenter
import theme.ThemePresenterImpl
import app.analytics.Analytics
import app.di.AnalyticsModule
import app.di.HttpModule
import app.di.PreferencesModule
import com.bridano.lorvirio.providers.LanguageProvider
import com.bridano.lorvirio.providers.DirectoryProvider
import com.bridano.lorvirio.providers.MatchingOfferProvider
import com.bridano.lorvirio.providers.LanguageCodeProvider
import com.bridano.lorvirio.providers.UniqueImageFileProvider
import com.bridano.lorvirio.usecases.CheckAppUpdate
import com.bridano.lorvirio.usecases.ClearMagicianThemes
import com.bridano.lorvirio.usecases.FetchMagicianThemes
import com.bridano.lorvirio.usecases.GenerateAudio
import com.bridano.lorvirio.usecases.GetBookProgression
import com.bridano.lorvirio.usecases.GetDefaultThemeRowsUseCase
import com.bridano.lorvirio.usecases.GetHeroThemeRowsUseCase
import com.bridano.lorvirio.usecases.GetMagicianCount
import com.bridano.lorvirio.usecases.GetMagicianThemeRowsUseCase
import com.bridano.lorvirio.usecases.GetParamsFromRepository
import com.bridano.lorvirio.usecases.GetParamsFromServer
import com.bridano.lorvirio.usecases.GetReaderContributor
import com.bridano.lorvirio.usecases.GetTextToSpeechOffline
import com.bridano.lorvirio.usecases.IncrementMagicianCount
import com.bridano.lorvirio.usecases.InsertDefaultMagicianThemesIfNeeded
import com.bridano.lorvirio.usecases.ResetMagicianCount
import com.bridano.lorvirio.usecases.SaveBitmapToFile
import com.bridano.lorvirio.usecases.SynthesizeTextToFileOffline
import com.bridano.lorvirio.usecases.UpdateBookDuration
import christmas.ChristmasModePredicateImpl
import predicates.IsInFibonacciSequencePredicate
import predicates.CanUseMagicianThemePredicate
import app.analytics.AnalyticsListener
import shadow.Shadow
import app.mapper.BitmapToBlurredBitmapMapper
import okhttp3.OkHttpClient
import app.mapper.PageToTextViewMapper
import app.mapper.MagicianDataToStringMapper
import app.mapper.HeroDataToHeroMapper
import app.mapper.CustomHeroThemeRowMapper
import app.mapper.AnswerContainerToQuizAnswerMapper
import app.mapper.StoryTextToPagesMapper
import app.mapper.MagicianDataToGenerateStoryDataMapper
import app.mapping.SecondsToDurationMapper
import app.date.DateParser
import java.util.concurrent.TimeUnit

/**
 * The module block runs buildModule once, when appModule is initialized; it stores only the
 * definition lambdas, and no presenter is built until something requests its type.
 */
val appModule = module { buildModule() }

// Every presenter is a factory: a new instance is built on each request.
// Concrete implementations are requested explicitly where the constructor takes their common interface.
private fun Module.buildModule() {
    // These predicates are registered without a type argument, so Koin binds each one only to its
    // own class; the presenter definitions below therefore ask for them as get<ClassName>() rather
    // than relying on a bare get().
    factory { CanShowErrorsPredicate() }
    factory { CanGoToBookPredicate(get()) }
    factory { HasAnyMagicianThemePredicate(get()) }
    factory { PlayStorePromoCodePredicate() }
    factory { CustomPromoCodePredicate() }
    factory { CanUseThemeRowPredicate(get()) }
    // GetBooksCategories in mainModule also requests ChristmasModePredicateImpl, and because this
    // is a factory, that use case and StoriesPresenter each hold a separate instance.
    factory { ChristmasModePredicateImpl(get()) }
    // Each bare get() is resolved by the type of its constructor position. The review-prompt
    // Predicate is a lambda, so PromptDecider is looked up and shouldPrompt(PromptType.APP_REVIEW)
    // is called each time the lambda runs, not once when the presenter is built.
    factory<HomePresenter> { StoriesPresenter(get(), get(), get(), get<CanShowErrorsPredicate>(), get<CanGoToBookPredicate>(), Predicate { get<PromptDecider>().shouldPrompt(PromptType.APP_REVIEW) }, get<ChristmasModePredicateImpl>(), get<HasAnyMagicianThemePredicate>(), get<ThrowableMessageMapper>(), get<BookRowMapper>(), get<GetBooksFromServer>(), get<GetBooksCategories>(), get<InternetConnectionChecker>(), get<GetVisibleBookLocalization>(), get<DeleteBookUseCase>(), AppDispatchers.main()) }
    // Shares the error, navigation, mapper and delete dependencies with StoriesPresenter but reads
    // books through GetBooksFromDatabase instead of GetBooksFromServer; every dependency is a new
    // instance, not the one the home presenter holds.
    factory<BookListPresenter> { SearchPresenter(get(), get(), get<CanShowErrorsPredicate>(), get<CanGoToBookPredicate>(), get<ThrowableMessageMapper>(), get<BookRowMapper>(), get<GetBooksFromDatabase>(), get<GetVisibleBookLocalization>(), get<DeleteBookUseCase>(), AppDispatchers.main()) }
    // Takes GetBookAudio, GenerateAudioRouter and DownloadBookAudio from mainModule;
    // DownloadBookAudio resolves its own GetBookAudio, so the presenter and the download use case
    // hold two distinct GetBookAudio objects.
    factory<BookPresenterApi> { BookPresenter(get(), get(), get(), get(), get<PlayStoreUrlProvider>(), get<VolumePercentProvider>(), get<SecondsToDurationMapper>(), get<BookLocalizationToIntentMapper>(), get<GetBook>(), get<GetBookAudio>(), get<UpdateBookProgression>(), get<GenerateAudioRouter>(), get<InternetConnectionChecker>(), get<DownloadBookAudio>(), get<GetBookContinuationFromDatabase>(), AppDispatchers.main()) }
    factory<PlayerPresenter> { PlayerPresenterImpl(get<BackgroundMusicResProvider>()) }
    factory<ThemePresenter> { ThemePresenterImpl(get()) }
    factory<BookSummaryContract> { BookSummaryPresenter(get(), get(), get<GetBookSummaryData>(), get<GetBookAudio>(), AppDispatchers.main()) }
    // DebugReportFactory.createDebugReport() is called each time this factory runs, so every
    // DebugPresenter receives the result of its own call.
    factory<DebugPresenter> { DebugPresenterImpl(get(), get(), get(), get(), get(), DebugReportFactory.createDebugReport(), get<AndroidIdProvider>(), get<GetBooksFromServer>(), AppDispatchers.main()) }
    // The two DebugPasswordPredicate instances are built inline and differ only in their key
    // string, so their order in the constructor decides which check is which; swapping them swaps
    // the client and admin checks. They are not registered, so only this presenter receives them.
    factory<SettingsPresenter> { SettingsPresenter(get(), get(), get(), get(), DebugPasswordPredicate(get<RemoteConfigStringMapper>(), "debug_password_client"), DebugPasswordPredicate(get<RemoteConfigStringMapper>(), "debug_password_admin"), get<CustomPromoCodePredicate>(), get<PlayStorePromoCodePredicate>(), get<GetSurveyVisibility>(), get<GetBooksFromServer>(), get<ValidatePromoCode>(), AppDispatchers.main()) }
    // The two SubscriptionDiscountProvider arguments are built inline, one for
    // SubscriptionPeriod.SEMESTER and one for YEARLY. Each resolves its own dependency through
    // get(), and their positions must match the constructor order.
    factory<PurchasePresenting> { PurchasePresenter(get(), get(), get<OffersMapper>(), SubscriptionDiscountProvider(get(), SubscriptionPeriod.SEMESTER), SubscriptionDiscountProvider(get(), SubscriptionPeriod.YEARLY), get<TrackSelectedOffer>(), AppDispatchers.main()) }
    factory<PromoPresenter> { PromoPresenterImpl(get(), get<SendPromoCode>(), AppDispatchers.main()) }
    factory<MainScreenPresenter> { MainScreenPresenterImpl(get(), AppDispatchers.main()) }
    factory<HeroSummaryPresenter> { HeroSummaryPresenterImpl(get<SaveHeroUseCase>(), AppDispatchers.main()) }
    factory<HeroTypeContract> { HeroTypePresenter(get<CanUseThemeRowPredicate>(), get<GetFilteredThemeRowsUseCase>(), AppDispatchers.main()) }
    factory<CacheCleaner> { CacheCleanerImpl(AppDispatchers.main()) }
    // BaseStepPresenter is reachable only as ThemeContract. Code that injects ThemeContract receives this
    // presenter.
    factory<ThemeContract> { BaseStepPresenter(get(), get(), get(), get<MagicianThemeToThemeRowMapper>(), get<CanUseThemeRowPredicate>(), get<GetThemeRows>(), get<DeleteHeroUseCase>(), get<UnlockFibonacciTheme>(), AppDispatchers.main()) }
    factory<GenerateViewModel> { GenerateViewModelImpl(AppDispatchers.main()) }
    // LoadingPresenter is registered under its own class, so injection sites ask for
    // LoadingPresenter.
    factory<LoadingPresenter> { LoadingPresenter(get(), get(), get(), get(), get<InternetConnectionChecker>(), AppDispatchers.main()) }
    // Unlike most presenters here, it receives no dispatcher. The story, continuation, cover and
    // save steps are each a fresh use case built by mainModule on every resolution.
    factory<MagicianLoadingContract> { MagicianLoadingPresenter(get(), get(), get(), get<GenerateStory>(), get<GenerateStoryContinuation>(), get<GenerateCover>(), get<SaveGeneratedStory>()) }
    factory<MagicianInfoPresenter> { MagicianInfoPresenterImpl(get<DeleteHeroUseCase>(), AppDispatchers.main()) }
    factory<MagicianPresenter> { MagicianPresenterImpl(get<MagicianDataMapper>(), AppDispatchers.main()) }
    factory<StatsPresenter> { StatsPresenterImpl(AppDispatchers.main()) }
    // MagicianDataMapper is also requested by MagicianPresenter and QuizPresenter; because it is
    // resolved per factory call, each presenter gets its own instance.
    factory<QuizLoadingPresenter> { QuizLoadingPresenterImpl(get(), get<MagicianDataMapper>(), get<GetVisibleBookLocalization>(), get<GenerateQuiz>(), get<SaveBookQuiz>(), AppDispatchers.main()) }
    factory<QuizPresenterContract> { QuizPresenter(get<MagicianDataMapper>(), get<GetQuizWithQuestions>(), AppDispatchers.main()) }
    // GetQuizScore is itself built on GetQuizWithQuestions, so the score screen and the quiz
    // screen each resolve separate question loaders.
    factory<QuizScorePresenter> { QuizScorePresenterImpl(get<GetQuizScore>(), AppDispatchers.main()) }
    factory<NurseryRhymesPresenter> { NurseryRhymesPresenterImpl(get(), get<CanShowErrorsPredicate>(), get<CanGoToBookPredicate>(), get<ThrowableMessageMapper>(), get<GetBooksCategories>(), AppDispatchers.main()) }
    factory<OnboardingPresenter> { OnboardingPresenterImpl(get()) }
    factory<SurpriseLoadingPresenter> { SurpriseLoadingPresenterImpl(get<GetMagicianData>(), AppDispatchers.main()) }
    factory<SelectionPresenter> { SelectionPresenterImpl() }
    factory<LifecycleController> { ViewLifecycleController() }
    factory<Store> { ListenerStore() }
    // SimpleValidator and DefaultValueConverter take no arguments and are bound only to their own
    // class, so injection sites must request these exact types.
    factory { SimpleValidator() }
    factory { DefaultValueConverter() }
    // One bus, so the reader hears the errors of the player it shows.
    single { PlayerEvents() }
}

/**
 * Koin factory definitions for the app's use cases.
 */
val mainModule: Module = module {
    // A new OkHttpClient is built on every resolution because the builder runs inside the factory
    // lambda; nothing is reused between checkers.
    factory<InternetConnectionChecker> {
        // HTTP client with all three 30-second timeouts
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        // The checker receives AppDispatchers.io(), while the presenters in appModule are given
        // main().
        InternetConnectionChecker(
            httpClient,
            get<ThrowableMessageMapper>(),
            AppDispatchers.io()
        )
    }

    // AnalyticsModule.appLifecycleLog is read, and a new listener is built with a literal false,
    // each time Analytics.Listener is requested.
    factory<Analytics.Listener> { AnalyticsListener(AnalyticsModule.appLifecycleLog, false) }
    // Only the first of the ten resolved arguments has an explicit type; the other nine are
    // inferred from the constructor's parameter types, so each of those types needs a definition
    // at resolution time.
    factory<GetBooksFromServer> {
        GetBooksFromServer(
            get<LanguageProvider>(), get(),
            get(), get(),
            get(), get(),
            get(), get(),
            get(), get(),
            AppDispatchers.default()
        )
    }

    // GetBooksFromServer, GetParamsFromServer, GetBooksCategories, GetBooksFromDatabase and
    // GetParamsFromRepository receive AppDispatchers.default(); every use case from GetBook onward
    // receives io().
    factory<GetParamsFromServer> {
        GetParamsFromServer(
            get<LanguageProvider>(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            AppDispatchers.default(),
        )
    }

    // ChristmasModePredicateImpl is defined only in appModule, so GetBooksCategories cannot be
    // resolved unless appModule is loaded as well.
    factory<GetBooksCategories> {
        GetBooksCategories(
            get(), get(), get(), get<ChristmasModePredicateImpl>(), get<BookRowMapper>(), get<GetVisibleBookLocalization>(),
            AppDispatchers.default(),
        )
    }

    factory<GetBooksFromDatabase> {
        GetBooksFromDatabase(
            get(), get<BookRowMapper>(), get<GetVisibleBookLocalization>(),
            AppDispatchers.default(),
        )
    }

    factory<GetParamsFromRepository> { GetParamsFromRepository(get(), AppDispatchers.default()) }

    // GetBook resolves both GetVisibleBookLocalization and GetReaderContributor, and
    // GetReaderContributor resolves another GetVisibleBookLocalization, so building one GetBook
    // creates two separate localization objects.
    factory<GetBook> { GetBook(get(), get(), get(), get<PageToTextViewMapper>(), get<GetVisibleBookLocalization>(), get<GetReaderContributor>(), AppDispatchers.io()) }
    // This is the most requested use case in the module. Because it is a factory, every dependent
    // holds its own copy, and any state one copy keeps is not seen by the others.
    factory<GetVisibleBookLocalization> { GetVisibleBookLocalization(get(), get(), get<LanguageProvider>(), AppDispatchers.io()) }
    factory<GetBookSummaryData> { GetBookSummaryData(get(), get<SecondsToDurationMapper>(), get<GetVisibleBookLocalization>(), get<GetReaderContributor>(), AppDispatchers.io()) }

    factory<GetBookProgression> {
        GetBookProgression(get<GetVisibleBookLocalization>(), AppDispatchers.io())
    }
    factory<UpdateBookProgression> { UpdateBookProgression(get(), get<GetVisibleBookLocalization>(), AppDispatchers.io()) }
    // UpdateBookDuration is injected into both GenerateAudio and SynthesizeTextToFileOffline, and
    // each gets a separate instance.
    factory<UpdateBookDuration> { UpdateBookDuration(get(), get(), get(), AppDispatchers.io()) }
    // GetBookAudio is declared after this factory, which is fine because resolution happens at
    // call time. Both classes share DirectoryProvider.provideAudiosDirectory(), so they see the same directory
    // source.
    factory<DownloadBookAudio> {
        DownloadBookAudio(
            get(), get(), get(),
            DirectoryProvider.provideAudiosDirectory(),
            HttpModule.mediaClient(),
            get<GetVisibleBookLocalization>(), get<GetBookAudio>(),
            AppDispatchers.io(),
        )
    }

    // Resolving DownloadBookAudio also builds this GetBookAudio, so
    // DirectoryProvider.provideAudiosDirectory() is called twice for one download use case: once
    // directly and once here.
    factory<GetBookAudio> { GetBookAudio(DirectoryProvider.provideAudiosDirectory(), get<GetVisibleBookLocalization>(), AppDispatchers.io()) }
    factory<GenerateStory> {
        GenerateStory(
            get(), get(), get<MagicianDataToGenerateStoryDataMapper>(), get<ThrowableMessageMapper>(),
            AppDispatchers.io(),
        )
    }
    // GenerateStoryContinuation and GenerateStory both receive ThrowableMessageMapper;
    // MagicianLoadingPresenter takes both.
    factory<GenerateStoryContinuation> { GenerateStoryContinuation(get(), get<ThrowableMessageMapper>(), AppDispatchers.io()) }
    factory<GetBookContinuationFromDatabase> { GetBookContinuationFromDatabase(get(), get<GetVisibleBookLocalization>(), AppDispatchers.io()) }
    // GenerateAudio reads its directory from DirectoryProvider.provideAudiosDirectory(), the same
    // source used by the download, lookup and offline synthesis use cases.
    factory<GenerateAudio> {
        GenerateAudio(
            get(), get(), get<ThrowableMessageMapper>(),
            DirectoryProvider.provideAudiosDirectory(),
            get<UpdateBookDuration>(),
            AppDispatchers.io(),
        )
    }
    factory<GenerateQuiz> { GenerateQuiz(get(), get<ThrowableMessageMapper>(), AppDispatchers.io()) }
    // The four leading bare get() calls are inferred from constructor types. Resolving this use
    // case also builds an IncrementMagicianCount with its own four dependencies.
    factory<SaveGeneratedStory> {
        SaveGeneratedStory(
            get(),
            get(),
            get(),
            get(),
            get<LanguageProvider>(),
            get<MagicianDataToStringMapper>(),
            get<StoryTextToPagesMapper>(),
            get<ThrowableMessageMapper>(),
            get<GetVisibleBookLocalization>(),
            get<IncrementMagicianCount>(),
            AppDispatchers.io(),
        )
    }
    // SaveBookQuiz is paired with GenerateQuiz in QuizLoadingPresenter; both resolve
    // ThrowableMessageMapper separately.
    factory<SaveBookQuiz> { SaveBookQuiz(get(), get(), get(), get<AnswerContainerToQuizAnswerMapper>(), get<ThrowableMessageMapper>(), AppDispatchers.io()) }
    factory<SaveHeroUseCase> {
        SaveHeroUseCase(
            get(), get(), get(), get(),
            get<HeroDataToHeroMapper>(),
            get<ThrowableMessageMapper>(),
            AppDispatchers.io(),
        )
    }
    factory<DeleteHeroUseCase> { DeleteHeroUseCase(get(), AppDispatchers.io()) }

    factory<DeleteBookUseCase> { DeleteBookUseCase(get(), AppDispatchers.io()) }

    factory<FetchMagicianThemes> { FetchMagicianThemes(get(), AppDispatchers.io()) }
    // Builds its own FetchMagicianThemes and a HasAnyMagicianThemePredicate; that predicate is
    // defined in appModule.
    factory<InsertDefaultMagicianThemesIfNeeded> { InsertDefaultMagicianThemesIfNeeded(get(), get(), get(), get(), get<HasAnyMagicianThemePredicate>(), get<FetchMagicianThemes>(), AppDispatchers.io()) }
    factory<ClearMagicianThemes> { ClearMagicianThemes(get(), get(), AppDispatchers.io()) }
    // GetMagicianCount, IncrementMagicianCount and ResetMagicianCount all take AndroidIdProvider;
    // Reset takes one other dependency, while the first two take three.
    factory<GetMagicianCount> { GetMagicianCount(get(), get(), get(), get<AndroidIdProvider>(), AppDispatchers.io()) }
    factory<IncrementMagicianCount> { IncrementMagicianCount(get(), get(), get(), get<AndroidIdProvider>(), AppDispatchers.io()) }
    factory<ResetMagicianCount> { ResetMagicianCount(get(), get<AndroidIdProvider>(), AppDispatchers.io()) }

    // SaveBitmapToFile is given UniqueImageFileProvider.provideImagesDirectory(), a different
    // directory source from the audio use cases.
    factory<SaveBitmapToFile> { SaveBitmapToFile(UniqueImageFileProvider.provideImagesDirectory(), AppDispatchers.io()) }
    // BitmapToBlurredBitmapMapper and Shadow are constructed inline and not registered, so only
    // GenerateCover receives them; the mapper still resolves its own dependency through get().
    factory<GenerateCover> {
        GenerateCover(
            get(),
            BitmapToBlurredBitmapMapper(get()),
            Shadow(),
            get<SaveBitmapToFile>(),
            AppDispatchers.io(),
        )
    }

    factory<GetTextToSpeechOffline> { GetTextToSpeechOffline(get(), get(), AppDispatchers.io()) }
    // The router is handed both the GenerateAudio and the SynthesizeTextToFileOffline use cases
    // plus one inferred dependency. SynthesizeTextToFileOffline is declared below, which works
    // because resolution runs only when the router is requested.
    factory<GenerateAudioRouter> {
        GenerateAudioRouter(
            get(), get<GenerateAudio>(), get<SynthesizeTextToFileOffline>(),
            AppDispatchers.io(),
        )
    }
    // Shares the audios directory source, ThrowableMessageMapper and UpdateBookDuration with
    // GenerateAudio, and adds GetTextToSpeechOffline.
    factory<SynthesizeTextToFileOffline> {
        SynthesizeTextToFileOffline(
            get(), get(), DirectoryProvider.provideAudiosDirectory(), get<ThrowableMessageMapper>(), get<GetTextToSpeechOffline>(), get<UpdateBookDuration>(),
            AppDispatchers.io(),
        )
    }

    // SendPromoCode takes AndroidIdProvider and LanguageCodeProvider explicitly, after four
    // inferred dependencies.
    factory<SendPromoCode> {
        SendPromoCode(
            get(), get(), get(), get(),
            get<AndroidIdProvider>(), get<LanguageCodeProvider>(), AppDispatchers.io(),
        )
    }

    // These row use cases each resolve their own MagicianThemeToThemeRowMapper, so building
    // GetThemeRows below creates three use cases and three mapper instances.
    factory<GetHeroThemeRowsUseCase> { GetHeroThemeRowsUseCase(get(), get(), get<CustomHeroThemeRowMapper>(), get<MagicianThemeToThemeRowMapper>(), AppDispatchers.io()) }
    factory<GetDefaultThemeRowsUseCase> { GetDefaultThemeRowsUseCase(get(), get<MagicianThemeToThemeRowMapper>(), AppDispatchers.io()) }
    factory<GetMagicianThemeRowsUseCase> { GetMagicianThemeRowsUseCase(get(), get<MagicianThemeToThemeRowMapper>(), AppDispatchers.io()) }
    // GetFilteredThemeRowsUseCase is not part of GetThemeRows; HeroTypePresenter requests it
    // directly.
    factory<GetFilteredThemeRowsUseCase> { GetFilteredThemeRowsUseCase(get(), get<MagicianThemeToThemeRowMapper>(), AppDispatchers.io()) }
    factory<GetThemeRows> { GetThemeRows(get<GetHeroThemeRowsUseCase>(), get<GetDefaultThemeRowsUseCase>(), get<GetMagicianThemeRowsUseCase>(), AppDispatchers.io()) }
    // IsInFibonacciSequencePredicate is created inline with no arguments, so UnlockFibonacciTheme
    // gets a new one on each resolution and no other definition shares it.
    factory<UnlockFibonacciTheme> {
        UnlockFibonacciTheme(
            get(),
            get(),
            IsInFibonacciSequencePredicate(),
            AppDispatchers.io(),
        )
    }

    // Definitions from here on have no type argument, so each is bound to the class it constructs;
    // GetQuizScore finds GetQuizWithQuestions through that binding.
    factory { GetQuizWithQuestions(get(), AppDispatchers.io()) }
    factory { GetQuizScore(get<GetQuizWithQuestions>(), AppDispatchers.io()) }

    // CanUseMagicianThemePredicate is built inline with one resolved dependency and is not
    // registered in either module.
    factory { GetMagicianData(get(), get<MagicianThemeToThemeRowMapper>(), CanUseMagicianThemePredicate(get()), AppDispatchers.io()) }
    factory { CheckAppUpdate(get(), get(), AppDispatchers.io()) }

    factory { ValidatePromoCode(get(), get(), get(), get(), AppDispatchers.io()) }
    factory { GetReaderContributor(get(), get(), get<GetVisibleBookLocalization>(), AppDispatchers.io()) }
    // GetSurveyVisibility resolves DateParser explicitly, alongside two inferred dependencies.
    factory { GetSurveyVisibility(get(), get(), get<DateParser>(), AppDispatchers.io()) }
    // This takes three separate providers, and each must be defined in a loaded module or
    // resolution fails at call time.
    factory { TrackSelectedOffer(get(), get<LanguageProvider>(), get<AndroidIdProvider>(), get<MatchingOfferProvider>(), AppDispatchers.io()) }
}
