/*
 * Logs an analytics event for each outgoing HTTP request, carrying the request host, encoded path
 * and device id, then passes the request on unchanged. The analytics and device-id dependencies
 * are resolved from Koin lazily, on the first intercepted call.
 */
package network

import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import android.os.Bundle
import app.analytics.Analytics
import com.bridano.lorvirio.providers.AndroidIdProvider

class AnalyticsInterceptor : Interceptor, KoinComponent {
    private val analytics by lazy {
        get<Analytics>()
    }

    private val deviceIdProvider by lazy {
        get<AndroidIdProvider>()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val path = request.url.encodedPath

        val analyticsBundle = Bundle()
        analyticsBundle.putString(
            "request_host",
            request.url.host
        )
        analyticsBundle.putString(
            "request_path",
            path
        )
        analyticsBundle.putString(
            "device_id",
            deviceIdProvider.get()
        )
        // The event is logged before proceeding, so it is recorded even when the call later fails.
        analytics.logEvent("http_request", analyticsBundle)

        return chain.proceed(request)
    }
}
