/*
 * Builds a new quiz answer for one question, copying the answer's text and validity and giving it
 * a fresh random UUID on every call.
 */
package app.mapper

import com.bridano.lorvirio.models.database.QuizAnswer
import java.util.UUID

class AnswerContainerToQuizAnswerMapper : Mapper<AnswerContainerToQuizAnswerMapperData, QuizAnswer> {

    override fun map(arg: AnswerContainerToQuizAnswerMapperData) = QuizAnswer().apply {
        id = UUID.randomUUID().toString()
        quizQuestionId = arg.quizQuestionId
        text = arg.answer.text
        isValid = arg.answer.valid
    }
}
