/*
 * Pairs an answer with the id of the quiz question it belongs to.
 */
package app.mapper

import selvibex.Answer

data class AnswerContainerToQuizAnswerMapperData(
    val answer: Answer,
    val quizQuestionId: String
)
