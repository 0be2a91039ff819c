package app.di

import com.bridano.lorvirio.providers.ApiBaseUrlProvider
import com.google.gson.Gson
import converters.GsonConverterFactory
import http.HttpClient
import koin.KoinComponent
import rest.RestClient

object RetrofitModule : KoinComponent {
    /**
     * The provider is resolved once, when RetrofitModule is first accessed, but get() runs on each
     * createRetrofit call.
     */
    private val serverUrlProvider: ApiBaseUrlProvider =
        getKoin().rootScope().get<ApiBaseUrlProvider>(ApiBaseUrlProvider::class, null, null)

    /**
     * The default argument reads HttpModule.httpClient, so each call without a client builds a new
     * one.
     */
    fun createRetrofit(gson: Gson, okHttpClient: HttpClient = HttpModule.httpClient): RestClient {
        return RestClient.Builder()
            .baseUrl(serverUrlProvider.get())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(DateToStringConverterFactory.create())
            .build()
    }
}
