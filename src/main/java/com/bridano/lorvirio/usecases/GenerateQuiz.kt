/*
 * Asks the server to generate a quiz for the given string and fails on an API error flag in the
 * response. On success it parses the quiz field as XML into QuizData with Simple XML's Persister.
 * Any exception becomes an error message that appends the received response as JSON.
 */
package com.bridano.lorvirio.usecases

import app.extensions.throwIfApiError
import app.mapper.Mapper
import service.MagicianService
import usecase.UseCase
import com.bridano.lorvirio.sync.models.GenerateQuizData
import com.bridano.lorvirio.sync.models.GenerateQuizResult
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineDispatcher
import org.simpleframework.xml.core.Persister
import selvibex.QuizData

class GenerateQuiz(
  private val magicianService: MagicianService,
  private val throwableToStringMapper: Mapper<Throwable, String>,
  dispatcher: CoroutineDispatcher
) : UseCase<String, QuizResult>(dispatcher) {

  override suspend fun suspendRun(arg: String): QuizResult {
    // Declared outside try so the catch can report what was received; Gson writes it as null if
    // the request itself threw.
    var result: GenerateQuizResult? = null
    try {
      result = magicianService.generateQuiz(GenerateQuizData(arg))
      result.result.throwIfApiError()
      val quiz = Persister().read(QuizData::class.java, result.quiz)
      return QuizResult.Success(result.id, quiz)
    } catch (exception: Exception) {
      val error = throwableToStringMapper.map(exception)
      val raw = Gson().toJson(result)
      return QuizResult.Error("$error\n\nReceived data: $raw")
    }
  }
}
