package app.di2

import book.BookPresenter
import app.book.BookPresenterApi
import app.books.BookListPresenter
import app.books.SearchPresenter
import booksummary.BookSummaryPresenter
import booksummary.BookSummaryPresenterImpl
import cache.CacheCleaner
import cache.CacheCleanerImpl
import com.bridano.lorvirio.models.SubscriptionPeriod
import com.bridano.lorvirio.providers.AndroidIdProvider
import com.bridano.lorvirio.providers.PlayStoreUrlProvider
import com.bridano.lorvirio.providers.SubscriptionDiscountProvider
import com.bridano.lorvirio.providers.ThemeIndexProvider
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
import dispatch.AppDispatchers
import flags.ChristmasModePredicate
import generate.GenerateViewModel
import generate.GenerateViewModelImpl
import hero.summary.HeroSummaryPresenter
import hero.summary.HeroSummaryPresenterImpl
import app.hero.type.HeroTypeContract
import app.hero.type.HeroTypePresenter
import app.home.HomePresenter
import app.home.StoriesPresenter
import app.loading.LoadingView
import magician.presenter.MagicianPresenter
import magician.presenter.MagicianPresenterImpl
import magicianinfo.MagicianInfoPresenter
import magicianinfo.MagicianInfoPresenterImpl
import magician.loading.MagicianLoadingPresenter
import magician.loading.MagicianLoadingView
import app.magician.ui.StepPresenter
import app.magician.ui.ThemeView
import mainscreen.MainScreenPresenter
import mainscreen.MainScreenPresenterImpl
import mappers.BookCategoryMapper
import mappers.BookLocalizationMapper
import app.mapper.BookLocalizationToIntentMapper
import app.mapper.BookRowMapper
import app.mapper.MagicianThemeToThemeRowMapper
import mappers.SettingsAccountMapper
import mappers.SettingsAgeMapper
import mappers.SettingsLanguageMapper
import mappers.SettingsVoiceMapper
import app.mapper.ThrowableMessageMapper
import home.nurseryrhymes.NurseryRhymesPresenter
import home.nurseryrhymes.NurseryRhymesPresenterImpl
import org.koin.core.module.Module
import org.koin.dsl.module
import app.player.PlayerPresenter
import player.PlayerPresenterImpl
import predicates.CanGoToBookPredicate
import predicates.CanShowErrorsPredicate
import predicates.CanShowStoriesPredicate
import predicates.HasAnyMagicianThemePredicate
import predicates.PlayStorePromoCodePredicate
import predicates.PremiumPredicate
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
import settings.SettingsPresenterImpl
import stats.StatsPresenter
import stats.StatsPresenterImpl
import theme.ThemePresenter
import theme.ThemePresenterImpl

/**
 * Definitions are resolved only when a type is requested, so a missing dependency surfaces then,
 * as a Koin resolution error, and not when the module is loaded.
 */
val appModule = module { buildModule() }

// Every presenter is a factory: a new instance is built on each request.
// Concrete implementations are requested explicitly where the constructor takes their common interface.
private fun Module.buildModule() {
    // Untyped get() calls take their type from the constructor parameter in the same position, so
    // arguments must follow the constructor's parameter order. An explicit get<T>() looks up T
    // itself, so a definition for T must be registered.
    factory<HomePresenter> { StoriesPresenter(get(), get(), get(), get<BookRowMapper>(), get<BookLocalizationMapper>(), get<BookLocalizationToIntentMapper>(), get<BookCategoryMapper>(), get<ThrowableMessageMapper>(), get<PremiumPredicate>(), get<CanShowStoriesPredicate>(), get<InternetConnectionChecker>(), get<GetBooksFromDatabase>(), get<GetVisibleBookLocalization>(), get<GetBook>(), get<DeleteBookUseCase>(), AppDispatchers.main()) }
    factory<BookListPresenter> { SearchPresenter(get(), get(), get<BookRowMapper>(), get<BookLocalizationMapper>(), get<PremiumPredicate>(), get<CanShowStoriesPredicate>(), get<GetBooksFromServer>(), get<GetBook>(), get<DeleteBookUseCase>(), AppDispatchers.main()) }
    // Sixteen positional arguments, four of them untyped. Reordering the BookPresenter constructor
    // can still compile if neighbouring parameters share a type, but would then wire the wrong
    // dependency.
    factory<BookPresenterApi> { BookPresenter(get(), get(), get(), get(), get<PlayStoreUrlProvider>(), get<ThemeIndexProvider>(), get<ChristmasModePredicate>(), get<CanGoToBookPredicate>(), get<GetBookAudio>(), get<GetBookContinuationFromDatabase>(), get<UpdateBookProgression>(), get<GenerateAudioRouter>(), get<GetVisibleBookLocalization>(), get<DownloadBookAudio>(), get<GetBooksCategories>(), AppDispatchers.main()) }
    factory<PlayerPresenter> { PlayerPresenterImpl(get<VolumePercentProvider>()) }
    factory<ThemePresenter> { ThemePresenterImpl(get()) }
    factory<BookSummaryPresenter> { BookSummaryPresenterImpl(get(), get(), get<GetBookSummaryData>(), get<GetBookContinuationFromDatabase>(), AppDispatchers.main()) }
    // createDebugReport() runs on every resolution, so each DebugPresenterImpl receives the result
    // of its own call.
    factory<DebugPresenter> { DebugPresenterImpl(get(), get(), get(), get(), get(), DebugReportFactory.createDebugReport(), get<AndroidIdProvider>(), get<InternetConnectionChecker>(), AppDispatchers.main()) }
    factory<SettingsPresenter> { SettingsPresenterImpl(get(), get(), get(), get(), get<SettingsLanguageMapper>(), get<SettingsVoiceMapper>(), get<SettingsAgeMapper>(), get<SettingsAccountMapper>(), get<GetSurveyVisibility>(), get<InternetConnectionChecker>(), get<ValidatePromoCode>(), AppDispatchers.main()) }
    // Both discount providers are built inline, not registered in Koin, and share one type. The
    // SEMESTER and YEARLY positions must match the constructor's parameters, because swapping them
    // still compiles and silently swaps the two offers.
    factory<PurchasePresenting> { PurchasePresenter(get(), get(), get<PlayStorePromoCodePredicate>(), SubscriptionDiscountProvider(get(), SubscriptionPeriod.SEMESTER), SubscriptionDiscountProvider(get(), SubscriptionPeriod.YEARLY), get<TrackSelectedOffer>(), AppDispatchers.main()) }
    factory<PromoPresenter> { PromoPresenterImpl(get(), get<SendPromoCode>(), AppDispatchers.main()) }
    factory<MainScreenPresenter> { MainScreenPresenterImpl(get(), AppDispatchers.main()) }
    factory<HeroSummaryPresenter> { HeroSummaryPresenterImpl(get<SaveHeroUseCase>(), AppDispatchers.main()) }
    // Each binding is keyed only by the type in angle brackets. Requesting HeroTypePresenter by
    // its concrete type would fail, because only HeroTypeContract is registered.
    factory<HeroTypeContract> { HeroTypePresenter(get<MagicianThemeToThemeRowMapper>(), get<GetThemeRows>(), AppDispatchers.main()) }
    // CacheCleaner is a factory too, so each request gets a separate cleaner and nothing is shared
    // between them.
    factory<CacheCleaner> { CacheCleanerImpl(AppDispatchers.main()) }
    // StepPresenter is reachable only as ThemeView. Code that injects ThemeView receives this
    // presenter.
    factory<ThemeView> { StepPresenter(get(), get(), get(), get<HasAnyMagicianThemePredicate>(), get<MagicianThemeToThemeRowMapper>(), get<GetFilteredThemeRowsUseCase>(), get<GetMagicianData>(), get<UnlockFibonacciTheme>(), AppDispatchers.main()) }
    factory<GenerateViewModel> { GenerateViewModelImpl(AppDispatchers.main()) }
    // LoadingPresenter is registered under LoadingView, so injection sites must ask for
    // LoadingView.
    factory<LoadingView> { LoadingPresenter(get(), get(), get(), get(), get<GetVisibleBookLocalization>(), AppDispatchers.main()) }
    // Unlike most entries here, this constructor receives no AppDispatchers.main() argument.
    factory<MagicianLoadingView> { MagicianLoadingPresenter(get(), get(), get(), get<GenerateStory>(), get<GenerateStoryContinuation>(), get<GenerateCover>(), get<SaveGeneratedStory>()) }
    factory<MagicianInfoPresenter> { MagicianInfoPresenterImpl(get<DeleteHeroUseCase>(), AppDispatchers.main()) }
    factory<MagicianPresenter> { MagicianPresenterImpl(get<CanShowErrorsPredicate>(), AppDispatchers.main()) }
    factory<StatsPresenter> { StatsPresenterImpl(AppDispatchers.main()) }
    factory<QuizLoadingPresenter> { QuizLoadingPresenterImpl(get(), get<CanShowErrorsPredicate>(), get<GetBook>(), get<GenerateQuiz>(), get<SaveBookQuiz>(), AppDispatchers.main()) }
    factory<QuizPresenterContract> { QuizPresenter(get<CanShowErrorsPredicate>(), get<GetQuizWithQuestions>(), AppDispatchers.main()) }
    factory<QuizScorePresenter> { QuizScorePresenterImpl(get<GetQuizScore>(), AppDispatchers.main()) }
    factory<NurseryRhymesPresenter> { NurseryRhymesPresenterImpl(get(), get<BookRowMapper>(), get<BookLocalizationMapper>(), get<PremiumPredicate>(), get<GetBooksFromDatabase>(), AppDispatchers.main()) }
}
