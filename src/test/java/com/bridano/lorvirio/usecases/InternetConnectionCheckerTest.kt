/*
 * Checks that the connection probe returns true while a local stub backend answers and false once
 * that backend has been stopped.
 */
package com.bridano.lorvirio.usecases

import app.mapper.Mapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.server.StubBackend

class InternetConnectionCheckerTest {

    @Test
    fun probeIsTrueWhileTheBackendAnswersAndFalseOnceItIsGone() = runBlocking {
        val backend = StubBackend.start().pointAppHere()
        // The mapper only turns the failure into text; the probe result does not depend on it.
        val checker = InternetConnectionChecker(OkHttpClient(), object : Mapper<Throwable, String> {
            override fun map(arg: Throwable) = arg.toString()
        }, Dispatchers.IO)

        assertTrue(checker(null))
        backend.stop()
        // The same checker is reused after stopping the backend, so the probe is not cached
        // between calls.
        assertFalse(checker(null))
    }
}
