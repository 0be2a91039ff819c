/*
 * Outcome of loading a quiz: either its id and data, or an error message.
 */
package com.bridano.lorvirio.usecases

import selvibex.QuizData

sealed class QuizResult {
    data class Success(val quizId: String, val quizData: QuizData) : QuizResult()
    data class Error(val error: String) : QuizResult()
}
