package app.di2

import app.analytics.Analytics
import app.di.AnalyticsModule
import app.di.HttpModule
import app.di.PreferencesModule
import com.bridano.lorvirio.providers.BookCountProvider
import com.bridano.lorvirio.providers.DirectoryProvider
import com.bridano.lorvirio.providers.MagicianCountProvider
import com.bridano.lorvirio.providers.OfferCountProvider
import com.bridano.lorvirio.providers.PromoCodeCountProvider
import com.bridano.lorvirio.providers.UniqueImageFileProvider
import com.bridano.lorvirio.usecases.CheckAppUpdate
import com.bridano.lorvirio.usecases.ClearMagicianThemes
import com.bridano.lorvirio.usecases.DeleteBookUseCase
import com.bridano.lorvirio.usecases.DeleteHeroUseCase
import com.bridano.lorvirio.usecases.DownloadBookAudio
import com.bridano.lorvirio.usecases.FetchMagicianThemes
import com.bridano.lorvirio.usecases.GenerateAudio
import com.bridano.lorvirio.usecases.GenerateAudioRouter
import com.bridano.lorvirio.usecases.GenerateCover
import com.bridano.lorvirio.usecases.GenerateQuiz
import com.bridano.lorvirio.usecases.GenerateStory
import com.bridano.lorvirio.usecases.GenerateStoryContinuation
import com.bridano.lorvirio.usecases.GetBook
import com.bridano.lorvirio.usecases.GetBookAudio
import com.bridano.lorvirio.usecases.GetBookContinuationFromDatabase
import com.bridano.lorvirio.usecases.GetBookProgression
import com.bridano.lorvirio.usecases.GetBookSummaryData
import com.bridano.lorvirio.usecases.GetBooksCategories
import com.bridano.lorvirio.usecases.GetBooksFromDatabase
import com.bridano.lorvirio.usecases.GetBooksFromServer
import com.bridano.lorvirio.usecases.GetDefaultThemeRowsUseCase
import com.bridano.lorvirio.usecases.GetFilteredThemeRowsUseCase
import com.bridano.lorvirio.usecases.GetHeroThemeRowsUseCase
import com.bridano.lorvirio.usecases.GetMagicianCount
import com.bridano.lorvirio.usecases.GetMagicianData
import com.bridano.lorvirio.usecases.GetMagicianThemeRowsUseCase
import com.bridano.lorvirio.usecases.GetParamsFromRepository
import com.bridano.lorvirio.usecases.GetParamsFromServer
import com.bridano.lorvirio.usecases.GetQuizScore
import com.bridano.lorvirio.usecases.GetQuizWithQuestions
import com.bridano.lorvirio.usecases.GetReaderContributor
import com.bridano.lorvirio.usecases.GetSurveyVisibility
import com.bridano.lorvirio.usecases.GetTextToSpeechOffline
import com.bridano.lorvirio.usecases.GetThemeRows
import com.bridano.lorvirio.usecases.GetVisibleBookLocalization
import com.bridano.lorvirio.usecases.IncrementMagicianCount
import com.bridano.lorvirio.usecases.InsertDefaultMagicianThemesIfNeeded
import com.bridano.lorvirio.usecases.InternetConnectionChecker
import com.bridano.lorvirio.usecases.ResetMagicianCount
import com.bridano.lorvirio.usecases.SaveBitmapToFile
import com.bridano.lorvirio.usecases.SaveBookQuiz
import com.bridano.lorvirio.usecases.SaveGeneratedStory
import com.bridano.lorvirio.usecases.SaveHeroUseCase
import com.bridano.lorvirio.usecases.SendPromoCode
import com.bridano.lorvirio.usecases.SynthesizeTextToFileOffline
import com.bridano.lorvirio.usecases.TrackSelectedOffer
import com.bridano.lorvirio.usecases.UnlockFibonacciTheme
import com.bridano.lorvirio.usecases.UpdateBookDuration
import com.bridano.lorvirio.usecases.UpdateBookProgression
import com.bridano.lorvirio.usecases.ValidatePromoCode
import config.BooksCategoriesConfig
import config.FibonacciThemeConfig
import config.MagicianDataConfig
import config.MagicianThemesConfig
import core.AnalyticsListener
import core.DispatcherProvider
import cover.CoverImagePreference
import cover.CoverPreference
import okhttp3.OkHttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import preferences.BookPreference
import preferences.ConnectionPreference
import preferences.GeneratedStoryPreference
import preferences.HeroPreference
import preferences.HeroThemePreference
import preferences.LibraryPreference
import preferences.QuizPreference
import preferences.StoryCountPreference
import preferences.StoryPreference
import preferences.ThemeRowsPreference
import settings.BookSummaryPreference
import settings.SurveyPreference
import java.util.concurrent.TimeUnit

/**
 * Koin factory definitions for the app's use cases.
 */
val appModule: Module = module {
    // Each resolution of this factory builds a new OkHttpClient, with its own connection pool,
    // separate from HttpModule.mediaClient(). Code that resolves the checker repeatedly therefore
    // creates a client every time.
    factory<InternetConnectionChecker> {
        // HTTP client with all three 30-second timeouts
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        InternetConnectionChecker(
            httpClient,
            get<ConnectionPreference>(),
            DispatcherProvider.io()
        )
    }

    // Registered under the Analytics.Listener interface, so callers must ask for that type. A
    // request for AnalyticsListener itself finds no definition here.
    factory<Analytics.Listener> { AnalyticsListener(AnalyticsModule.appLifecycleLog(), false) }
    // Bare get() calls resolve by each constructor parameter's declared type. Reordering or
    // retyping the constructor's parameters changes what is injected, and any type with no
    // definition in a loaded module fails when this factory first runs, not when the module loads.
    factory<GetBooksFromServer> {
        GetBooksFromServer(
            get<BookCountProvider>(), get(),
            get(), get(),
            get(), get(),
            get(), get(),
            get(), get(),
            DispatcherProvider.default()
        )
    }

    // The params preferences come straight from PreferencesModule rather than through get(), so
    // they cannot be replaced by another Koin definition.
    factory<GetParamsFromServer> {
        GetParamsFromServer(
            get<BookCountProvider>(),
            get(),
            get(),
            get(),
            PreferencesModule.paramsPreferences(),
            get(),
            get(),
            DispatcherProvider.default(),
        )
    }

    factory<GetBooksCategories> {
        GetBooksCategories(
            get(), get(), get(), get<BooksCategoriesConfig>(), get<LibraryPreference>(), get<GetVisibleBookLocalization>(),
            DispatcherProvider.default(),
        )
    }

    factory<GetBooksFromDatabase> {
        GetBooksFromDatabase(
            get(), get<LibraryPreference>(), get<GetVisibleBookLocalization>(),
            DispatcherProvider.default(),
        )
    }

    factory<GetParamsFromRepository> { GetParamsFromRepository(get(), DispatcherProvider.default()) }

    // GetVisibleBookLocalization and GetReaderContributor are declared further down. Koin resolves
    // definitions only when get() runs, so their order in this block does not matter.
    factory<GetBook> { GetBook(get(), get(), get(), get<BookPreference>(), get<GetVisibleBookLocalization>(), get<GetReaderContributor>(), DispatcherProvider.io()) }
    // Many use cases here inject this type, so a change to its constructor reaches all of them.
    // Each one still receives its own instance.
    factory<GetVisibleBookLocalization> { GetVisibleBookLocalization(get(), get(), get<BookCountProvider>(), DispatcherProvider.io()) }
    factory<GetBookSummaryData> { GetBookSummaryData(get(), get<BookSummaryPreference>(), get<GetVisibleBookLocalization>(), get<GetReaderContributor>(), DispatcherProvider.io()) }

    factory<GetBookProgression> {
        com.bridano.lorvirio.usecases.GetBookProgression(get<GetVisibleBookLocalization>(), DispatcherProvider.io())
    }
    factory<UpdateBookProgression> { UpdateBookProgression(get(), get<GetVisibleBookLocalization>(), DispatcherProvider.io()) }
    factory<UpdateBookDuration> { UpdateBookDuration(get(), get(), get(), DispatcherProvider.io()) }
    // GetBookAudio is declared after this factory, which is fine because resolution happens at
    // call time. Both classes share DirectoryProvider.instance(), so they see the same directory
    // source.
    factory<DownloadBookAudio> {
        DownloadBookAudio(
            get(), get(), get(),
            DirectoryProvider.instance(),
            HttpModule.mediaClient(),
            get<GetVisibleBookLocalization>(), get<GetBookAudio>(),
            DispatcherProvider.io(),
        )
    }

    factory<GetBookAudio> { GetBookAudio(DirectoryProvider.instance(), get<GetVisibleBookLocalization>(), DispatcherProvider.io()) }
    factory<GenerateStory> {
        GenerateStory(
            get(), get(), get<StoryPreference>(), get<ConnectionPreference>(),
            DispatcherProvider.io(),
        )
    }
    factory<GenerateStoryContinuation> { GenerateStoryContinuation(get(), get<ConnectionPreference>(), DispatcherProvider.io()) }
    factory<GetBookContinuationFromDatabase> { GetBookContinuationFromDatabase(get(), get<GetVisibleBookLocalization>(), DispatcherProvider.io()) }
    // This GenerateAudio gets its own UpdateBookDuration. SynthesizeTextToFileOffline builds a
    // separate one, because factories never share instances.
    factory<GenerateAudio> {
        GenerateAudio(
            get(), get(), get<ConnectionPreference>(),
            DirectoryProvider.instance(),
            get<UpdateBookDuration>(),
            DispatcherProvider.io(),
        )
    }
    factory<GenerateQuiz> { GenerateQuiz(get(), get<ConnectionPreference>(), DispatcherProvider.io()) }
    // IncrementMagicianCount is declared further down, and each save receives a fresh instance of
    // it.
    factory<SaveGeneratedStory> {
        SaveGeneratedStory(
            get(),
            get(),
            get(),
            get(),
            get<BookCountProvider>(),
            get<GeneratedStoryPreference>(),
            get<StoryCountPreference>(),
            get<ConnectionPreference>(),
            get<GetVisibleBookLocalization>(),
            get<IncrementMagicianCount>(),
            DispatcherProvider.io(),
        )
    }
    factory<SaveBookQuiz> { SaveBookQuiz(get(), get(), get(), get<QuizPreference>(), get<ConnectionPreference>(), DispatcherProvider.io()) }
    factory<SaveHeroUseCase> {
        SaveHeroUseCase(
            get(), get(), get(), get(),
            get<HeroPreference>(),
            get<ConnectionPreference>(),
            DispatcherProvider.io(),
        )
    }
    factory<DeleteHeroUseCase> { DeleteHeroUseCase(get(), DispatcherProvider.io()) }

    factory<DeleteBookUseCase> { DeleteBookUseCase(get(), DispatcherProvider.io()) }

    factory<FetchMagicianThemes> { FetchMagicianThemes(get(), DispatcherProvider.io()) }
    // FetchMagicianThemes is resolved as a new instance on every call.
    factory<InsertDefaultMagicianThemesIfNeeded> { InsertDefaultMagicianThemesIfNeeded(get(), get(), get(), get(), get<MagicianThemesConfig>(), get<FetchMagicianThemes>(), DispatcherProvider.io()) }
    factory<ClearMagicianThemes> { ClearMagicianThemes(get(), get(), DispatcherProvider.io()) }
    factory<GetMagicianCount> { GetMagicianCount(get(), get(), get(), get<MagicianCountProvider>(), DispatcherProvider.io()) }
    factory<IncrementMagicianCount> { IncrementMagicianCount(get(), get(), get(), get<MagicianCountProvider>(), DispatcherProvider.io()) }
    factory<ResetMagicianCount> { ResetMagicianCount(get(), get<MagicianCountProvider>(), DispatcherProvider.io()) }

    factory<SaveBitmapToFile> { SaveBitmapToFile(UniqueImageFileProvider.instance(), DispatcherProvider.io()) }
    factory<GenerateCover> {
        GenerateCover(
            get(),
            get<CoverPreference>(),
            get<CoverImagePreference>(),
            get<SaveBitmapToFile>(),
            DispatcherProvider.io(),
        )
    }

    factory<GetTextToSpeechOffline> { GetTextToSpeechOffline(get(), get(), DispatcherProvider.io()) }
    // GenerateAudio and SynthesizeTextToFileOffline are each built fresh per router. No chain of
    // get() calls here may lead back to the type being built, since factories resolve eagerly on
    // every call and a loop would recurse until the stack overflows.
    factory<GenerateAudioRouter> {
        GenerateAudioRouter(
            get(), get<GenerateAudio>(), get<SynthesizeTextToFileOffline>(),
            DispatcherProvider.io(),
        )
    }
    factory<SynthesizeTextToFileOffline> {
        SynthesizeTextToFileOffline(
            get(), get(), DirectoryProvider.instance(), get<ConnectionPreference>(), get<GetTextToSpeechOffline>(), get<UpdateBookDuration>(),
            DispatcherProvider.io(),
        )
    }

    factory<SendPromoCode> {
        SendPromoCode(
            get(), get(), get(), get(),
            get<MagicianCountProvider>(), get<PromoCodeCountProvider>(), DispatcherProvider.io(),
        )
    }

    factory<GetHeroThemeRowsUseCase> { GetHeroThemeRowsUseCase(get(), get(), get<HeroThemePreference>(), get<ThemeRowsPreference>(), DispatcherProvider.io()) }
    factory<GetDefaultThemeRowsUseCase> { GetDefaultThemeRowsUseCase(get(), get<ThemeRowsPreference>(), DispatcherProvider.io()) }
    factory<GetMagicianThemeRowsUseCase> { GetMagicianThemeRowsUseCase(get(), get<ThemeRowsPreference>(), DispatcherProvider.io()) }
    factory<GetFilteredThemeRowsUseCase> { GetFilteredThemeRowsUseCase(get(), get<ThemeRowsPreference>(), DispatcherProvider.io()) }
    // Each sub-use case is constructed anew, so the three row sources hold no state in common
    // apart from what their injected preferences share.
    factory<GetThemeRows> { GetThemeRows(get<GetHeroThemeRowsUseCase>(), get<GetDefaultThemeRowsUseCase>(), get<GetMagicianThemeRowsUseCase>(), DispatcherProvider.io()) }
    factory<UnlockFibonacciTheme> {
        UnlockFibonacciTheme(
            get(),
            get(),
            get<FibonacciThemeConfig>(),
            DispatcherProvider.io(),
        )
    }

    // Without a type argument, Koin registers this under the concrete class, so consumers must
    // request GetQuizWithQuestions exactly.
    factory { GetQuizWithQuestions(get(), DispatcherProvider.io()) }
    // This resolves its own GetQuizWithQuestions rather than reusing one held by the caller.
    factory { GetQuizScore(get<GetQuizWithQuestions>(), DispatcherProvider.io()) }

    factory { GetMagicianData(get(), get<ThemeRowsPreference>(), get<MagicianDataConfig>(), DispatcherProvider.io()) }
    factory { CheckAppUpdate(get(), get(), DispatcherProvider.io()) }

    factory { ValidatePromoCode(get(), get(), get(), get(), DispatcherProvider.io()) }
    factory { GetReaderContributor(get(), get(), get<GetVisibleBookLocalization>(), DispatcherProvider.io()) }
    factory { GetSurveyVisibility(get(), get(), get<SurveyPreference>(), DispatcherProvider.io()) }
    // This takes three separate count providers, and each must be defined in a loaded module or
    // resolution fails at call time.
    factory { TrackSelectedOffer(get(), get<BookCountProvider>(), get<MagicianCountProvider>(), get<OfferCountProvider>(), DispatcherProvider.io()) }
}
