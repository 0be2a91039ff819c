/*
 * Requests server-generated speech audio for a book and saves the response body as an mp3 in a
 * per-book folder. It then measures the file's length and stores that duration before reporting
 * success. A 402 status becomes PaymentRequired, any other failed status carries the error body
 * text, and a zero duration is an error. Any thrown exception is mapped to a message.
 */
package com.bridano.lorvirio.usecases

import android.content.Context
import app.book.model.BookDuration
import app.book.model.Result
import app.extensions.copyToFile
import app.extensions.getMediaDurationSeconds
import app.mapper.Mapper
import service.MagicianService
import usecase.SuspendUseCase
import usecase.UseCase
import com.bridano.lorvirio.models.LocalizedBookId
import com.bridano.lorvirio.providers.Provider
import com.bridano.lorvirio.sync.models.GenerateAudioData
import kotlinx.coroutines.CoroutineDispatcher
import java.io.File

class GenerateAudio(
  private val context: Context,
  private val magicianService: MagicianService,
  private val throwableToStringMapper: Mapper<Throwable, String>,
  private val audioFolderProvider: Provider<File>,
  private val updateBookDuration: SuspendUseCase<BookDuration, Unit>,
  dispatcher: CoroutineDispatcher
) : UseCase<LocalizedBookId, Result>(dispatcher) {

  override suspend fun suspendRun(arg: LocalizedBookId) =
    try {
      val response = magicianService
        .generateAudio(GenerateAudioData(arg.bookId))
      when {
        // 402 is tested before isSuccessful so that payment failures are not folded into the
        // generic error.
        response.code() == 402 -> Result.PaymentRequired
        !response.isSuccessful -> Result.Error(response.errorBody()?.string().orEmpty())
        else -> {
          val folder = File(audioFolderProvider.get(), arg.bookId)
          folder.mkdir()
          // For book "b1" and localization "en1" the path is <audio folder>/b1/en1.api.mp3.
          val audioFile = File(folder, "${arg.bookLocalizationId}.api.mp3")
          response.body()?.byteStream()?.copyToFile(audioFile)
          val duration = audioFile.getMediaDurationSeconds(context)
          if (duration == 0) Result.Error("duration of file is zero")
          else {
            // The duration is stored only after a non-zero measurement.
            updateBookDuration(BookDuration(arg.bookLocalizationId, duration))
            Result.Success(audioFile, duration)
          }
        }
      }
    } catch (exception: Exception) {
      Result.Error(throwableToStringMapper.map(exception))
    }

}
