/*
 * Returns a book localization's audio file, reusing one found by the injected lookup and otherwise
 * downloading it from the voice's URL. suspendRun picks the source and download fetches over
 * OkHttp, notifies the listener and logs analytics. It then checks the written file's SHA-512
 * against the voice checksum: a first mismatch re-downloads once, and a second mismatch or any
 * thrown error deletes the file and yields null.
 */
package com.bridano.lorvirio.usecases

import android.os.Bundle
import app.analytics.Analytics
import app.extensions.copyToFileSuspend
import app.extensions.deleteIfExists
import app.extensions.sha512Hex
import com.bridano.lorvirio.models.database.AudioVoice
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.providers.Provider
import app.domain.BookRepository
import listeners.AudioDownloadListener
import usecase.SuspendUseCase
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class DownloadBookAudio(
    private val analytics: Analytics,
    private val bookRepository: BookRepository,
    private val listener: AudioDownloadListener,
    private val audioFolderProvider: Provider<File>,
    private val okHttpClient: OkHttpClient,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    private val getBookAudio: SuspendUseCase<String, File?>,
    dispatcher: CoroutineDispatcher
) : UseCase<String, File?>(dispatcher) {
    override suspend fun suspendRun(arg: String): File? {
        // A missing localization ends before any lookup, and stored audio is returned before the
        // voice is read, so it comes back even when the voice has no URL.
        val localization = getBookLocalization.execute(arg) ?: return null

        val existingAudio = getBookAudio.execute(arg)
        if (existingAudio != null) return existingAudio

        val audioVoice = bookRepository.getAudioVoice(localization.id) ?: return null
        // This check is what makes the !! on the URL inside download hold.
        if (audioVoice.audioUrl == null) return null

        return download(localization, audioVoice)
    }

    private suspend fun download(bookLocalization: BookLocalization, audioVoice: AudioVoice, failedOnce: Boolean = false): File? {
        // The folder is named by bookId and the file by the localization id; mkdir's result is
        // ignored, so an existing folder is fine.
        val bookAudioFolder = File(audioFolderProvider.get(), bookLocalization.bookId).apply { mkdir() }
        val audioLocalizationFile = File(bookAudioFolder, bookLocalization.id)
        try {
            listener.onStart()

            analytics.logEvent("download_try_count")
            val start = System.currentTimeMillis()
            val request = Request.Builder().url(audioVoice.audioUrl!!).build()
            val response = okHttpClient.newCall(request).execute()
            // Taken when execute returns, before the body is copied; 2750 ms becomes 2 in
            // duration_num because toSeconds truncates.
            val downloadTimeMillis = System.currentTimeMillis() - start
            if (!response.isSuccessful) {
                // The catch below tells the listener and returns null.
                response.close()
                throw IOException("Audio download failed with HTTP ${response.code}")
            }

            response.body?.byteStream()?.let { bs -> bs.copyToFileSuspend(audioLocalizationFile) }

            val sha512 = audioLocalizationFile.sha512Hex()
            // The stored checksum is uppercased first, so it matches only if sha512Hex gives
            // upper-case hex.
            if (sha512 == audioVoice.checksum.uppercase()) {
                val params = Bundle()
                params.putInt("duration_num", TimeUnit.MILLISECONDS.toSeconds(downloadTimeMillis).toInt())
                params.putString("result", "success")
                analytics.logEvent("download", params)
                listener.onComplete()
                return audioLocalizationFile
            } else if (!failedOnce) {
                val params = Bundle()
                params.putString("result", "failed_once")
                analytics.logEvent("download", params)
                // Retries once; the result of the retry is returned
                return download(bookLocalization, audioVoice, true)
            } else {
                val params = Bundle()
                params.putString("result", "error")
                analytics.logEvent("download", params)
                audioLocalizationFile.delete()
                listener.onError(BadChecksumException())

                return null
            }
        } catch (t: Throwable) {
            listener.onError(t)
            // The HTTP failure thrown above also lands here; the file is removed and control falls
            // through to return null.
            File(bookAudioFolder, bookLocalization.id).deleteIfExists()
        }

        return null
    }


    private class BadChecksumException : Exception("Bad checksum, even after trying to download it again")
}
