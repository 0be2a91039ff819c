package network

import app.mapper.Mapper
import logging2.Logger
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Writes each call that fails, by an exception or an unsuccessful code, to the given log, then hands the failure on.
 */
class FailureLoggingInterceptor(
    private val logger: Logger,
    private val throwableToString: Mapper<Throwable, String>
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = try {
            chain.proceed(request)
        } catch (exception: IOException) {
            logger.log("${request.method} ${request.url} failed: ${throwableToString.map(exception)}")
            throw exception
        }
        if (!response.isSuccessful) logger.log("${request.method} ${request.url} failed: ${response.code} ${response.message}")
        return response
    }
}
