package com.bridano.lorvirio.usecases

import app.mapper.Mapper
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Reports connectivity by requesting a fixed URL. Any exception or non-successful response gives
 * false.
 */
class InternetConnectionChecker(
    private val okHttpClient: OkHttpClient,
    private val throwableToString: Mapper<Throwable, String>,
    dispatcher: CoroutineDispatcher
) : UseCase<Nothing?, Boolean>(dispatcher) {

    private companion object {
        // The probe's address is a setting (system property lorvirio.probe.url), so that a run or a test points it
        // at this machine.
        private val URL: String get() = System.getProperty("lorvirio.probe.url") ?: "https://www.google.com"
    }

    override suspend fun suspendRun(arg: Nothing?): Boolean {
        return try {
            val request = Request.Builder().url(URL).build()
            val response = okHttpClient.newCall(request).execute()
            if (response.isSuccessful) {
                // Closing the body releases the connection back to the client.
                response.body?.close() // needed to close stream
                Timber.e("Connection to $URL succeeded")
                true
            } else {
                // Failed responses are thrown so they share the logging and false result of the
                // catch.
                throw IllegalStateException()
            }
        } catch (exception: Throwable) {
            Timber.e("Connection to $URL failed : ${throwableToString.map(exception)}")
            false
        }
    }

}
