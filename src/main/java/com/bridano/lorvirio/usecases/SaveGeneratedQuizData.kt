/*
 * Groups a generated quiz with its quiz and book localization ids.
 */
package com.bridano.lorvirio.usecases

import selvibex.QuizData

data class SaveGeneratedQuizData(
  val quizId: String,
  val quizData: QuizData,
  val bookLocalizationId: String
)
