package interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The first interceptor of every default client (HttpModule); it hands each request on unchanged.
 */
object SharedInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
