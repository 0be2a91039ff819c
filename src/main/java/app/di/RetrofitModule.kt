/*
 * Builds Retrofit instances on the base URL read from a provider, with a Gson converter and the
 * Date-to-string converter.
 */
package app.di

import com.bridano.lorvirio.providers.ApiBaseUrlProvider
import com.google.gson.Gson
import okhttp3.OkHttpClient
import org.koin.core.component.KoinComponent
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitModule : KoinComponent {
    /**
     * The provider is resolved once, when RetrofitModule is first accessed, but get() runs on each
     * createRetrofitWithDefaults call.
     */
    private val serverUrlProvider: ApiBaseUrlProvider =
        getKoin().get<ApiBaseUrlProvider>()

    /**
     * The default client comes from HttpModule.httpClient, a getter, so each call without a client
     * builds a new one; Retrofit consults converter factories in the order they are added.
     */
    fun createRetrofitWithDefaults(gson: Gson, okHttpClient: OkHttpClient = HttpModule.httpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(serverUrlProvider.get())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(DateToStringConverterFactory.create())
            .build()
    }
}
