/*
 * Creates a TextToSpeech engine and suspends until its init callback reports, then returns the
 * engine set to the default locale or null on failure. The tts field is assigned by the
 * constructor call and read inside the callback and by shutdownTts. Cancellation of the wait and
 * any caught exception shut the engine down.
 */
package com.bridano.lorvirio.usecases

import android.content.Context
import android.speech.tts.TextToSpeech
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import java.util.Locale
import kotlin.coroutines.resume

class GetTextToSpeechOffline(
    private val context: Context,
    private val errorLogger: Logger,
    dispatcher: CoroutineDispatcher
) : UseCase<Void?, TextToSpeech?>(dispatcher) {

    /**
     * Kept in a field so the init callback and shutdownTts can refer to the engine built in
     * suspendRun.
     */
    private lateinit var tts: TextToSpeech

    override suspend fun suspendRun(arg: Void?): TextToSpeech? {
        return try {
            suspendCancellableCoroutine { cont ->
                tts = TextToSpeech(context) { status ->
                    when (status) {
                        TextToSpeech.SUCCESS -> {
                            val result = tts.setLanguage(Locale.getDefault())
                            // Missing language data or an unsupported default locale shut the engine down
                            // and resume with null; any other setLanguage result returns the engine.
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                errorLogger.log("tts object failed on creation with result=$result and locale: ${Locale.getDefault()}.")
                                shutdownTts()
                                cont.resume(null)
                            } else {
                                cont.resume(tts)
                            }
                        }

                        else -> {
                            // A non-SUCCESS init status logs and resumes with null; this branch
                            // does not call shutdownTts.
                            errorLogger.log("tts object failed on creation with status=$status and locale: ${Locale.getDefault()}.")
                            cont.resume(null)
                        }
                    }
                }
                // Registered after the engine is created, so cancelling the waiting coroutine
                // stops and shuts down that engine.
                cont.invokeOnCancellation { shutdownTts() }
            }
        } catch (e: Exception) {
            // Exceptions are logged and the engine is shut down, and the caller receives null
            // instead of the exception.
            errorLogger.logThrowable(e)
            shutdownTts()
            null
        }
    }

    private fun shutdownTts() {
        tts.stop()
        tts.shutdown()
    }
}
