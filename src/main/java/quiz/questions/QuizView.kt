/*
 * Screen operations the quiz presenter drives: question count, question text and answers, three
 * theme images, each answer's validity and the final score.
 */
package quiz.questions

import com.bridano.lorvirio.models.database.QuizAnswer

interface QuizView {

    fun setMaxQuestions(max: Int)

    fun showQuestionText(text: String?)
    fun showAnswers(answers: List<QuizAnswer>)

    fun showThemeImages(
        heroDrawableId: Int,
        locationDrawableId: Int,
        objectDrawableId: Int
    )

    fun showValidAnswersCount(count: Int)
    fun showAnswerValidity(isValid: Boolean)
}
