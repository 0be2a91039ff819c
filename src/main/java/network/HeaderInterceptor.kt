/*
 * Rewrites each outgoing request with a fixed set of client headers describing platform, OS and
 * app version, language, device id, premium status and subscription period, plus an optional
 * Accept header given at construction. Providers are looked up from Koin on every call, so header
 * values follow current settings.
 */
package network

import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import android.os.Build
import com.bridano.lorvirio.models.SubscriptionPeriod
import com.bridano.lorvirio.providers.AndroidIdProvider
import com.bridano.lorvirio.providers.LanguageProvider
import com.bridano.lorvirio.providers.MatchingOfferProvider
import com.bridano.lorvirio.sync.models.OSType
import settings2.SettingsRepository

class HeaderInterceptor(
    private val acceptHeader: String? = null
    ) : Interceptor, KoinComponent {

    /**
     * Sends the matched offer's period ordinal as a string; with no offer or no period, the
     * ordinal of NONE is sent instead.
     */
    private fun subscriptionPeriodCode(): String =
        get<MatchingOfferProvider>()
            .get()
            ?.period?.ordinal?.toString() ?: SubscriptionPeriod.NONE.ordinal.toString()

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
            .header("OSType", OSType.ANDROID.rawValue.toString())
            .header("Content-Type", "application/json")
            .header("OSVersion", Build.VERSION.RELEASE)
            .header("AppVersion", "140")
            .header("Lang", get<LanguageProvider>().get().rawValue.toString())
            .header("DeviceId", get<AndroidIdProvider>().get())
            .header("IsPremium", get<SettingsRepository>().isPremium.toString())
            .header("Subscription", subscriptionPeriodCode())
            .header(
                name = "ApiContract",
                value = "2"
            )

        // header() replaces any existing value, so a given Accept overrides the original
        // request's; null leaves it as it was.
        acceptHeader?.let {
            requestBuilder.header("Accept", it)
        }

        return chain.proceed(requestBuilder.build())
    }

}
