/*
 * Turns a book's pages into one WAV file with the offline text-to-speech engine and stores the
 * file's duration in seconds. suspendRun fetches the engine, then either synthesizes all pages at
 * once straight into the final file, or synthesizes groups of pages into numbered part files and
 * joins them with FFmpeg. synthesize suspends until the engine's progress listener reports done or
 * error, so the groups are processed one after another. All files go into a per-book folder under
 * the provided audio folder. The duration is saved only once, for the final file, through
 * updateBookDuration.
 */
package com.bridano.lorvirio.usecases

import usecase.SuspendUseCase
import usecase.UseCase
import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import app.book.model.BookDuration
import app.book.model.Result
import app.book.model.SynthesizeTextToFileArg
import app.extensions.deleteIfExists
import app.extensions.getMediaDurationSeconds
import app.extensions.putStringArg
import app.mapper.Mapper
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import com.bridano.lorvirio.providers.Provider
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import logging.Logger

class SynthesizeTextToFileOffline(
    private val context: Context,
    private val errorLogger: Logger,
    private val audioFolderProvider: Provider<File>,
    private val throwableToStringMapper: Mapper<Throwable, String>,
    private val getTextToSpeechOffline: SuspendUseCase<Nothing?, TextToSpeech?>,
    private val updateBookDuration: SuspendUseCase<BookDuration, Unit>,
    dispatcher: CoroutineDispatcher
) : UseCase<SynthesizeTextToFileArg, Result>(dispatcher) {

    private companion object {
        private const val OFFLINE_TTS_UTTERANCE_ID = "magician_utterance_id"
    }

    override suspend fun suspendRun(arg: SynthesizeTextToFileArg): Result {
        // Without an engine nothing can be synthesized, so the use case stops here with an error.
        val tts: TextToSpeech = SuspendUseCase.executeWithoutArgument(getTextToSpeechOffline) ?: return Result.Error(
            "tts object creation failed."
        )

        val completeText = arg.pages.joinToString(separator = "\n")
        // The check is strictly less than, so text whose length equals the engine limit also takes
        // the chunked path.
        return if (completeText.length < TextToSpeech.getMaxSpeechInputLength()) {
            synthesize(tts, completeText, arg)
        } else {
            // If the page is too long to be synthesized in one go, I devide the page into chunks to respect the limit
            val synthesisResponsesList = arg.pages
                .chunked(10)
                .mapIndexed { index, pages ->
                    synthesize(
                        tts = tts,
                        text = pages.joinToString("\n"),
                        arg = arg,
                        partNumber = index
                    )
                }

            // Errors are inspected only after every group has been attempted; the first failing
            // group decides the returned message.
            val errors = synthesisResponsesList.filterIsInstance<Result.Error>()
            if (errors.isNotEmpty()) {
                // Only the first error is returned
                return errors.first()
            } else {
                // filterIsInstance keeps list order, so the parts are concatenated in page order:
                // 25 pages give groups of 10, 10 and 5, written as part0, part1 and part2.
                val successesFiles = synthesisResponsesList.filterIsInstance<Result.Success>().map { it.file }
                val mergedFile = mergeFiles(successesFiles, arg)
                    ?: return Result.Error("merge process failed")

                // The parts reported a duration of 0, so the real duration is measured on the
                // merged file.
                val duration = updateBookLocalizationDuration(
                    bookLocalizationId = arg.localizedBookId.bookLocalizationId,
                    file = mergedFile
                )
                return Result.Success(file = mergedFile, duration = duration)
            }
        }
    }

    /**
     * Builds "<bookId>/<bookLocalizationId>.tts.wav" for the final file, or
     * "<bookLocalizationId>.part<n>.tts.wav" for a part; mkdir creates only the book folder, not
     * missing parents.
     */
    private fun outputFile(arg: SynthesizeTextToFileArg, partNumber: Int? = null): File {
        val folder = File(audioFolderProvider.get(), arg.localizedBookId.bookId)
        folder.mkdir()
        val suffix = if (partNumber == null) "" else ".part$partNumber"
        return File(folder, "${arg.localizedBookId.bookLocalizationId}$suffix.tts.wav")
    }

    /**
     * For two parts, FFmpeg receives "-i p0 -i p1 -filter_complex concat=n=2:v=0:a=1 out", joining
     * audio-only streams into the final file. Returns null on a non-success return code or an
     * exception. The finally block deletes every part file in every case.
     */
    private fun mergeFiles(files: List<File>, arg: SynthesizeTextToFileArg): File? {
        try {
            val outputFile = outputFile(arg)
            val inputParams = files.joinToString(" ") { ffmpegInputArg(it) }
            val session = FFmpegKit.execute(
                "$inputParams -filter_complex concat=n=${files.size}:v=0:a=1 ${outputFile.path}"
            )
            return if (ReturnCode.isSuccess(session.returnCode)) {
                outputFile
            } else {
                errorLogger.log(
                    "merge process failed with returnCode=${session.returnCode}."
                )
                null
            }
        } catch (exception: Exception) {
            Result.Error(
                message = throwableToStringMapper.map(exception)
            )
            return null
        } finally {
            files.forEach { file ->
                file.delete()
            }
        }
    }

    private fun ffmpegInputArg(file: File): String = "-i ${file.path}"

    private suspend fun synthesize(
        tts: TextToSpeech,
        text: String,
        arg: SynthesizeTextToFileArg,
        partNumber: Int? = null
    ): Result {
        // A null partNumber writes directly to the final file name.
        val outputFile = outputFile(arg, partNumber)
        try {
            // Starts as ERROR, so the outcome counts as failed unless the engine accepts the
            // request.
            var result = TextToSpeech.ERROR

            // Wait for the actual completion of the process here,
            // rather than just returning immediately once the process is scheduled.
            val utteranceDone = suspendCancellableCoroutine<Boolean> { coroutine ->
                val utteranceListener = object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String?) {}

                    // Every request uses the same utterance id, so the id is not checked before
                    // resuming.
                    override fun onDone(utteranceId: String?) {
                        coroutine.resume(true)
                    }

                    override fun onError(utteranceId: String?) {
                        // Deprecated
                        errorLogger.log("onError fired with error=$utteranceId.")
                        coroutine.resume(false)
                    }

                    override fun onError(utteranceId: String?, errorCode: Int) {
                        errorLogger.log("onError fired with utteranceId=$utteranceId and errorCode=$errorCode.")
                        coroutine.resume(false)
                    }

                }
                // This replaces any listener already set on the engine. It is set before the request,
                // so a short utterance cannot finish unheard. The coroutine stays suspended until
                // onDone or onError resumes it, or the engine rejects the request.
                tts.setOnUtteranceProgressListener(utteranceListener)
                result = tts.synthesizeToFile(
                    text,
                    Bundle().putStringArg(
                        key = TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        value = OFFLINE_TTS_UTTERANCE_ID
                    ),
                    outputFile,
                    OFFLINE_TTS_UTTERANCE_ID
                )
                // A rejected request produces no callback, so the coroutine is resumed here to
                // keep it from waiting forever.
                if (result != TextToSpeech.SUCCESS) coroutine.resume(false)
            }

            // Success needs both the accepted request and a completion callback; an accepted
            // request that ends in onError is still an error.
            return if (result == TextToSpeech.SUCCESS && utteranceDone) {
                // Only the single-file path records the duration here; parts are measured after
                // merging.
                val duration = if (partNumber == null) {
                    updateBookLocalizationDuration(
                        bookLocalizationId = arg.localizedBookId.bookLocalizationId,
                        file = outputFile
                    )
                } else {
                    0
                }
                Result.Success(file = outputFile, duration = duration)
            } else {
                Result.Error(
                    "Synthesize failed with error code: $result (utteranceDone: $utteranceDone)"
                )

            }
        } catch (exception: Exception) {
            // An exception may leave a partial file behind, so it is removed before reporting the
            // error.
            outputFile.deleteIfExists()
            return Result.Error(message = throwableToStringMapper.map(exception))
        }
    }

    /**
     * Reads the file's length in seconds, saves it for the given localization, and returns the
     * same value so callers can put it into Result.Success.
     */
    private suspend fun updateBookLocalizationDuration(
        bookLocalizationId: String,
        file: File
    ): Int {
        val duration = file.getMediaDurationSeconds(context)
        updateBookDuration.execute(
            BookDuration(
                bookLocalizationId = bookLocalizationId,
                duration = duration
            )
        )
        return duration
    }
}
