/*
 * Calls a quiz screen makes on its presenter: set ids, start, then score answers and advance.
 */
package quiz.questions

import app.ui.base.Sink
import com.bridano.lorvirio.models.database.QuizAnswer

interface QuizPresenterContract : Sink<QuizView> {

    fun setBookId(id: String)
    fun setQuizId(id: String)

    fun onNextQuestion()
    fun onAnswerChecked(answer: QuizAnswer)

    fun start()
}
