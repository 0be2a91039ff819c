/*
 * Callbacks for showing magician data and starting a quiz by id.
 */
package app.quiz.loading

import com.bridano.lorvirio.scenes.magician.models.MagicianData

interface QuizLoadingView {
    fun showMagicianData(data: MagicianData)
    fun startQuiz(quizId: String)
}
