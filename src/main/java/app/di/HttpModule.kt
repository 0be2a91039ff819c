package app.di

import android.content.Context
import app.mapper.ThrowableMessageMapper
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import interceptors.SharedInterceptor
import org.koin.core.component.KoinComponent
import org.koin.dsl.module
import network.AnalyticsInterceptor
import network.DebugInterceptor
import network.DebugInterceptor.Companion.chooseInterceptor
import network.FailureLoggingInterceptor
import network.HeaderInterceptor
import network.LoggingInterceptor
import java.util.concurrent.TimeUnit

/** The app's HTTP client as a Koin definition: each request gets a new default client. */
val httpModule = module {
    factory<OkHttpClient> { HttpModule.httpClient }
}

object HttpModule : KoinComponent {
    /**
     * This is built once, when HttpModule initialises, so every default client shares this
     * curlLog chain. Each defaultBuilder call also reads curlLog twice more, creating two new
     * chains.
     */
    private val curlLogInterceptor = LoggingInterceptor(AnalyticsModule.curlLog)

    /**
     * Each request is rewritten to accept cached responses up to 60 days stale.
     */
    private fun OkHttpClient.Builder.cacheInterceptor() = addInterceptor { chain ->
        chain.proceed(
            chain.request()
                .newBuilder()
                .cacheControl(
                    CacheControl.Builder()
                        .maxStale(60, TimeUnit.DAYS)
                        .build()
                )
                .build()
        )
    }

    private fun defaultBuilder(): OkHttpClient.Builder {
        return getKoin().get<OkHttpClient.Builder>()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .addInterceptor(SharedInterceptor)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(AnalyticsInterceptor())
            .addInterceptor(
                FailureLoggingInterceptor(
                    AnalyticsModule.curlLog,
                    getKoin().get<ThrowableMessageMapper>()
                )
            )
            .addInterceptor(curlLogInterceptor)
            .addInterceptor(DebugInterceptor().chooseInterceptor())
    }

    /**
     * One disk cache in the app cache folder, shared by every image and media client.
     */
    private val cache by lazy { Cache(getKoin().get<Context>().cacheDir, 367000000L) }

    private fun imageBuilder(): OkHttpClient.Builder {
        return getKoin().get<OkHttpClient.Builder>()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .cache(cache)
            .cacheInterceptor()
    }

    fun imageClient() = imageBuilder()
        .addInterceptor(HeaderInterceptor("image/*"))
        .build()

    fun mediaClient() = imageBuilder()
        .addInterceptor(HeaderInterceptor())
        .build()

    /**
     * Each read builds a new client with its own interceptor instances.
     */
    val httpClient: OkHttpClient
        get() = defaultBuilder()
            .build()
}
