/*
 * Rates a quiz result by comparing the caller's correct-answer count with the question count of
 * the quiz loaded through getQuizModel.
 */
package com.bridano.lorvirio.usecases

import app.rating.Rating
import usecase.SuspendUseCase
import usecase.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import selvibex.QuizModel

class GetQuizScore(
    private val getQuizModel: SuspendUseCase<String, QuizModel?>,
    dispatcher: CoroutineDispatcher
) : UseCase<GetQuizScore.Arg, Rating>(dispatcher) {
    override suspend fun suspendRun(arg: Arg): Rating {
        val questionsSize = getQuizModel.get(arg.quizId)?.questions?.size ?: 0
        val validAnswers = arg.validAnswersCount

        return when {
            // Zero is checked first, so a missing quiz (size 0) with 0 answers rates BAD; with 5
            // questions, 5 gives PERFECT and 3 gives AVERAGE.
            validAnswers == 0 -> Rating.BAD
            validAnswers == questionsSize -> Rating.PERFECT
            else -> Rating.AVERAGE
        }
    }

    data class Arg(val validAnswersCount: Int, val quizId: String)
}
