/*
 * Finds the audio file for a book's localization by checking fixed candidate names in a folder. It
 * returns the first candidate that exists, or null when the localization or every file is missing.
 */
package com.bridano.lorvirio.usecases

import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.providers.Provider
import kotlinx.coroutines.CoroutineDispatcher
import java.io.File

class GetBookAudio(
    private val folderProvider: Provider<File>,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    dispatcher: CoroutineDispatcher
) : UseCase<String, File?>(dispatcher) {

    /**
     * Builds the path folder/<id>/<localization id><extension>; with id "b1", localization id "en"
     * and ".tts.wav", that is folder/b1/en.tts.wav.
     */
    private fun BookLocalization.buildFile(id: String, extension: String) =
        File(folderProvider.get(), "$id/${this.id}$extension")

    override suspend fun suspendRun(arg: String): File? {
        val localization = getBookLocalization[arg] ?: return null

        val defaultAudioFile = localization.buildFile(arg, "")
        val generatedAudioFile = localization.buildFile(arg, ".api.mp3")
        val ttsMp3File = localization.buildFile(arg, ".tts.mp3")
        val ttsWavFile = localization.buildFile(arg, ".tts.wav")
        val ttsFile = localization.buildFile(arg, ".tts")

        fun resolveAudioFile(): File? {
            // The list order sets priority: the bare name first, then .api.mp3, .tts.mp3, .tts.wav
            // and .tts.
            listOf(
                defaultAudioFile, generatedAudioFile, ttsMp3File, ttsWavFile, ttsFile
            ).forEach { file ->
                if (file.exists()) return file
            }

            return null
        }

        return resolveAudioFile()
    }

}
