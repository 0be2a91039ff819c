/*
 * Pairs a pass-through interceptor with an extension that picks between a debug and a release
 * interceptor.
 */
package network

import okhttp3.Interceptor
import okhttp3.Response

class DebugInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }

    companion object {
        // Always hands back the release interceptor.
        private fun selectRelease(debugInterceptor: Interceptor, releaseInterceptor: Interceptor): Interceptor = releaseInterceptor

        /**
         * Returns the receiver itself; the DebugInterceptor built here is discarded.
         */
        fun Interceptor.chooseInterceptor(): Interceptor = selectRelease(DebugInterceptor(), this)
    }

}
